package com.elnoren.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Part of the API server stand-in (see ApiServer): /approval/submit (query token, bizId,
 * bizType) records the approval in "approvals" and answers {"success":true} when the token is one
 * of "approvalTokens"; any other token answers {"success":false}.
 */
class ApprovalRoutes {

    static void register(ApiServer server) {
        server.route("/approval/submit", request -> {
            JsonObject reply = new JsonObject();
            String token = request.param("token");
            boolean known = token != null
                    && server.store.getAsJsonArray("approvalTokens").contains(new JsonPrimitive(token));
            if (known) {
                JsonObject approval = new JsonObject();
                approval.addProperty("token", token);
                approval.addProperty("bizId", request.intParam("bizId", 0));
                approval.addProperty("bizType", request.intParam("bizType", 0));
                server.store.getAsJsonArray("approvals").add(approval);
            }
            reply.addProperty("success", known);
            return reply;
        });
    }
}
