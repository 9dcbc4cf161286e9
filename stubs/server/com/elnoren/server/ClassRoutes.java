package com.elnoren.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the API server stand-in (see ApiServer): class management. A class's groups and
 * students live in the store's "classes"; people in "users" and the classes' students.
 */
class ClassRoutes {

    static void register(final ApiServer server) {
        server.route("/fanya/groupStudents", r -> {
            JsonObject clazz = findClass(server, r.param("classId"));
            int groupId = r.intParam("groupId", 0);
            if (clazz == null || !hasGroup(clazz, groupId)) {
                return ApiServer.error(clazz == null ? "班级不存在" : "分组不存在");
            }
            return page(server, clazz, groupStudents(clazz, groupId, ""), r);
        });
        server.route("/fanya/searchStudents", r -> {
            JsonObject clazz = findClass(server, r.param("classId"));
            if (clazz == null) {
                return ApiServer.error("班级不存在");
            }
            String keywords = r.param("keywords") == null ? "" : r.param("keywords");
            List<JsonObject> found = r.intParam("searchMore", 0) != 0
                    ? groupStudents(clazz, null, keywords)
                    : groupStudents(clazz, r.intParam("groupId", 0), keywords);
            return page(server, clazz, found, r);
        });
        server.route("/fanya/deleteStudent", r -> {
            JsonObject clazz = findClass(server, r.param("classId"));
            if (clazz == null) {
                return ApiServer.error("班级不存在");
            }
            List<JsonObject> picked = new ArrayList<>();
            String missing = pick(clazz, r.param("personId"), picked);
            if (missing != null) {
                return ApiServer.error("学生不存在: " + missing);
            }
            for (JsonObject student : picked) {
                clazz.getAsJsonArray("students").remove(student);
            }
            return ApiServer.ok(picked.size());
        });
        server.route("/fanya/addIntegral", r -> {
            JsonObject clazz = findClass(server, r.param("classId"));
            JsonObject student = clazz == null ? null : findStudent(clazz, "uid", r.param("uid"));
            if (student == null) {
                return ApiServer.error("学生不存在");
            }
            int integral = student.get("integral").getAsInt() + r.intParam("integral", 0);
            student.addProperty("integral", integral);
            return ApiServer.ok(integral);
        });
        server.route("/fanya/classGroups", r -> {
            JsonObject clazz = findClass(server, r.param("classId"));
            if (clazz == null) {
                return ApiServer.error("班级不存在");
            }
            List<JsonObject> groups = new ArrayList<>();
            for (JsonElement item : clazz.getAsJsonArray("groups")) {
                JsonObject group = item.getAsJsonObject().deepCopy();
                group.addProperty("groupStudentCount",
                        groupStudents(clazz, group.get("groupId").getAsInt(), "").size());
                groups.add(group);
            }
            return listData(groups, groups.size(), 1, 1);
        });
        server.route("/fanya/moveStudent", r -> {
            JsonObject clazz = findClass(server, r.param("classId"));
            JsonObject student = clazz == null ? null : findStudent(clazz, "uid", r.param("uid"));
            int groupId = r.intParam("groupId", -1);
            if (student == null || !hasGroup(clazz, groupId)) {
                return ApiServer.error(student == null ? "学生不存在" : "分组不存在");
            }
            student.addProperty("groupId", groupId);
            return ApiServer.ok(groupId);
        });
        server.route("/fanya/addGroupMembers", r -> {
            JsonObject clazz = findClass(server, r.param("classId"));
            int groupId = r.intParam("groupId", -1);
            if (clazz == null || !hasGroup(clazz, groupId)) {
                return ApiServer.error(clazz == null ? "班级不存在" : "分组不存在");
            }
            List<JsonObject> picked = new ArrayList<>();
            String missing = pick(clazz, r.param("personIds"), picked);
            if (missing != null) {
                return ApiServer.error("学生不存在: " + missing);
            }
            for (JsonObject student : picked) {
                student.addProperty("groupId", groupId);
            }
            return ApiServer.ok(picked.size());
        });
        server.route("/user/personInfo", r -> {
            JsonObject person = findPerson(server, r.param("puid"));
            return person == null ? ApiServer.error("用户不存在") : ApiServer.ok(person);
        });
        server.route("/fanya/studentStudy", r -> {
            JsonObject clazz = findClass(server, r.param("classId"));
            JsonObject student = clazz == null ? null : findStudent(clazz, "uid", r.param("uid"));
            if (student == null || !clazz.get("courseId").getAsString().equals(r.param("courseId"))) {
                return html("学习记录", "没有这名学生的学习记录");
            }
            return html(text(student, "name") + "的学习记录", text(clazz, "name") + " 课程 "
                    + text(clazz, "courseId") + "，积分 " + student.get("integral").getAsInt());
        });
        server.route("/fanya/studentCourse", r -> {
            JsonObject clazz = findClass(server, r.param("classId"));
            JsonObject student = clazz == null ? null : findStudent(clazz, "uid", r.param("uid"));
            if (student == null) {
                return html("课程", "没有这名学生的课程");
            }
            return html(text(student, "name") + "的课程", text(clazz, "name") + " 课程 "
                    + text(clazz, "courseId"));
        });
    }

    /** The page of students a request asks for, each with the URL of its study page. */
    private static Object page(ApiServer server, JsonObject clazz, List<JsonObject> students,
            ApiServer.Request r) {
        int pageSize = Math.max(1, r.intParam("pageSize", 20));
        int page = Math.max(1, r.intParam("page", 1));
        List<JsonObject> rows = new ArrayList<>();
        for (int i = (page - 1) * pageSize; i < Math.min(students.size(), page * pageSize); i++) {
            JsonObject row = students.get(i).deepCopy();
            row.addProperty("url", server.url() + "/fanya/studentStudy?classId="
                    + text(clazz, "id") + "&courseId=" + text(clazz, "courseId") + "&uid="
                    + text(row, "uid") + "&role=s");
            rows.add(row);
        }
        return listData(rows, students.size(), page, (students.size() + pageSize - 1) / pageSize);
    }

    private static JsonObject listData(List<JsonObject> list, int allCount, int page,
            int pageCount) {
        Map<String, Object> data = new HashMap<>();
        data.put("allCount", allCount);
        data.put("page", page);
        data.put("pageCount", pageCount);
        data.put("list", list);
        return ApiServer.ok(data);
    }

    /** A group's students (all the class's when groupId is null) whose names hold keywords. */
    private static List<JsonObject> groupStudents(JsonObject clazz, Integer groupId,
            String keywords) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : clazz.getAsJsonArray("students")) {
            JsonObject student = item.getAsJsonObject();
            if ((groupId == null || student.get("groupId").getAsInt() == groupId)
                    && text(student, "name").contains(keywords)) {
                found.add(student);
            }
        }
        return found;
    }

    private static JsonObject findClass(ApiServer server, String classId) {
        return ApiServer.find(server.store.getAsJsonArray("classes"), "id", classId);
    }

    private static JsonObject findStudent(JsonObject clazz, String key, String value) {
        return ApiServer.find(clazz.getAsJsonArray("students"), key, value);
    }

    /** A user by puid, else a student of any class by uid; {uid, puid, name}. */
    private static JsonObject findPerson(ApiServer server, String puid) {
        JsonObject user = ApiServer.find(server.store.getAsJsonArray("users"), "puid", puid);
        if (user != null) {
            return user;
        }
        for (JsonElement clazz : server.store.getAsJsonArray("classes")) {
            JsonObject student = findStudent(clazz.getAsJsonObject(), "uid", puid);
            if (student != null) {
                JsonObject person = new JsonObject();
                person.addProperty("uid", text(student, "uid"));
                person.addProperty("puid", text(student, "uid"));
                person.addProperty("name", text(student, "name"));
                return person;
            }
        }
        return null;
    }

    /** Group 0 holds the students in no group; other ids must be the class's groups. */
    private static boolean hasGroup(JsonObject clazz, int groupId) {
        return groupId == 0 || ApiServer.find(clazz.getAsJsonArray("groups"), "groupId",
                String.valueOf(groupId)) != null;
    }

    /**
     * Puts the students that the comma-separated personIds name into picked; returns the first id
     * that is not the class's, else null.
     */
    private static String pick(JsonObject clazz, String personIds, List<JsonObject> picked) {
        for (String personId : String.valueOf(personIds).split(",")) {
            JsonObject student = findStudent(clazz, "personId", personId);
            if (student == null) {
                return personId;
            }
            picked.add(student);
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    private static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
    }
}
