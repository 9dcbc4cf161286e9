package com.elnoren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.Collections;
import java.util.Map;

/**
 * Part of the API server stand-in (see ApiServer): notes and uploaded files.
 *
 * /note/save (query uid, puid, cid, version, notebookCid, top, sort, delete; multipart title,
 * content, attachment, files_url) answers by the first rule that holds:
 * 1. uid is not one of the store's users: a refusal.
 * 2. cid is in "deletedNotes" (dropped before): action "delete".
 * 3. delete=1: the note leaves "notes" and its cid joins "deletedNotes"; action "delete".
 * 4. the stored copy's version is above the sent one: action "update" with the stored copy.
 * 5. notebookCid is neither "0" (no notebook) nor one of "notebooks": action "check", nothing kept.
 * 6. else the note is stored with version = sent version + 1 and updateTime = now, and the reply
 *    gives them with imgs, the images named in files_url ({code: url}).
 * Files (note images, voice, video) are kept base64 in "files" under an id "f1", "f2", ...
 * and served by /file?id=.
 */
class NoteRoutes {

    static void register(ApiServer server) {
        JsonObject store = server.store;
        server.route("/note/save", request -> {
            if (ApiServer.find(store.getAsJsonArray("users"), "uid", request.param("uid")) == null) {
                return ApiServer.error("用户不存在");
            }
            String cid = request.param("cid");
            JsonArray notes = store.getAsJsonArray("notes");
            JsonArray deleted = store.getAsJsonArray("deletedNotes");
            JsonObject stored = ApiServer.find(notes, "cid", cid);
            JsonObject data = new JsonObject();
            String notebookCid = request.param("notebookCid");
            boolean dropped = deleted.contains(new JsonPrimitive(String.valueOf(cid)));
            if (dropped || "1".equals(request.param("delete"))) {
                if (stored != null) notes.remove(stored);
                if (!dropped) deleted.add(cid);
                data.addProperty("action", "delete");
            } else if (stored != null && stored.get("version").getAsInt() > request.intParam("version", 0)) {
                data.addProperty("action", "update");
                data.addProperty("note", stored.toString());
            } else if (!"0".equals(notebookCid) && ApiServer.find(store.getAsJsonArray("notebooks"), "cid", notebookCid) == null) {
                data.addProperty("action", "check");
            } else {
                if (stored != null) notes.remove(stored);
                JsonObject note = new JsonObject();
                note.addProperty("cid", cid);
                note.addProperty("uid", request.param("uid"));
                note.addProperty("notebookCid", notebookCid);
                note.addProperty("title", request.param("title"));
                note.addProperty("content", request.param("content"));
                note.addProperty("version", request.intParam("version", 0) + 1);
                note.addProperty("updateTime", System.currentTimeMillis());
                note.addProperty("top", request.intParam("top", 0));
                note.addProperty("sort", request.intParam("sort", 0));
                note.add("imgs", images(parse(request.param("files_url"), new JsonObject())));
                note.add("attachment", parse(request.param("attachment"), new JsonArray()));
                notes.add(note);
                for (String key : new String[]{"version", "updateTime", "imgs"}) {
                    data.add(key, note.get(key));
                }
            }
            return ApiServer.ok(data);
        });
        server.route("/note/uploadImage", request -> {
            ApiServer.Part part = request.parts.get("files");
            if (part == null) {
                return ApiServer.error("没有图片");
            }
            JsonObject urls = new JsonObject();
            urls.addProperty(part.filename, server.url() + "/file?id=" + keep(store, part.data));
            return ApiServer.ok(images(urls));
        });
        server.route("/file/upload", request -> {
            ApiServer.Part part = request.parts.get("file");
            if (part == null) {
                return ApiServer.error("没有文件");
            }
            return ApiServer.ok(Collections.singletonMap("objectId", keep(store, part.data)));
        });
        server.route("/file", request -> {
            JsonElement file = store.getAsJsonObject("files").get(request.param("id"));
            return file == null ? ApiServer.error("文件不存在") : Base64.getDecoder().decode(file.getAsString());
        });
    }

    /** The JSON text, or the fallback when it is empty or not JSON of the fallback's kind. */
    private static JsonElement parse(String text, JsonElement fallback) {
        try {
            JsonElement json = JsonParser.parseString(text);
            return json.getClass() == fallback.getClass() ? json : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** [{code, imgUrl}] from {code: url}. */
    private static JsonArray images(JsonElement urls) {
        JsonArray images = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : urls.getAsJsonObject().entrySet()) {
            JsonObject image = new JsonObject();
            image.addProperty("code", entry.getKey());
            image.add("imgUrl", entry.getValue());
            images.add(image);
        }
        return images;
    }

    /** Keeps the bytes in "files"; their new id. */
    private static String keep(JsonObject store, byte[] data) {
        JsonObject files = store.getAsJsonObject("files");
        String id = "f" + (files.size() + 1);
        files.addProperty(id, Base64.getEncoder().encodeToString(data));
        return id;
    }
}
