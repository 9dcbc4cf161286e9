package com.elnoren.mobile.mobileoa.approval;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnoren.mobile.TestEnv;
import com.elnoren.server.ApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApprovalSubmitTaskTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String submit(String url, String token) throws Exception {
        String[] outcome = new String[1];
        ApprovalSubmitTask task = new ApprovalSubmitTask(new ApprovalCallback() {
            public void onSuccess() {
                outcome[0] = "success";
            }

            public void onFailure(String message) {
                outcome[0] = "failure";
            }
        }, url, token, 7, 3);
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return outcome[0];
    }

    @Test
    public void submitsApproval() throws Exception {
        assertEquals("success", submit(server.url() + "/approval/submit", "token-1001"));
        JsonObject approval = server.store.getAsJsonArray("approvals").get(0).getAsJsonObject();
        assertEquals(7, approval.get("bizId").getAsInt());
        assertEquals(3, approval.get("bizType").getAsInt());
    }

    @Test
    public void unknownTokenOrUnreachableServerFails() throws Exception {
        JsonArray approvals = server.store.getAsJsonArray("approvals");
        assertEquals("failure", submit(server.url() + "/approval/submit", "token-x"));
        assertEquals(0, approvals.size());
        assertEquals("failure", submit("http://127.0.0.1:1/approval/submit", "token-1001"));
    }
}
