/*
 * Builds each class-management and user API address by joining the server base, a fixed path and a
 * query string. getServer reads the system property on every call, so a change takes effect for
 * any URL built afterwards. The private url helper hands the parameter names and values to
 * UrlUtils.buildQuery, which produces the query string.
 */
package com.elnoren.fanya.common.api;

import com.fanzhou.util.UrlUtils;

/**
 * The API server's URLs, all built on one base address: the system property "elnoren.server",
 * by default this machine.
 */
public class ApiUrls {

    /**
     * Can be set with -D on the JVM command line or with System.setProperty before any URL is
     * built.
     */
    public static final String SERVER_PROPERTY = "elnoren.server";

    public static String getServer() {
        return System.getProperty(SERVER_PROPERTY, "http://localhost:8080");
    }

    /**
     * Names and values are matched by position, so both must list the same parameters in the same
     * order; e.g. names {"classId", "uid"} with values "c1", "u9" give server + path + the query
     * buildQuery makes for classId=c1 and uid=u9.
     */
    private static String url(String path, String[] names, Object... values) {
        return getServer() + path + UrlUtils.buildQuery(names, values);
    }

    public static String getGroupStudentsUrl(String courseId, String classId, int groupId,
            int page, int pageSize, int searchMore) {
        return url("/fanya/groupStudents", new String[]{"courseId", "classId", "groupId", "page",
                "pageSize", "searchMore"}, courseId, classId, groupId, page, pageSize, searchMore);
    }

    public static String getSearchStudentsUrl(String courseId, String classId, String keywords,
            int groupId, int page, int pageSize, int searchMore) {
        return url("/fanya/searchStudents", new String[]{"courseId", "classId", "keywords",
                "groupId", "page", "pageSize", "searchMore"}, courseId, classId, keywords, groupId,
                page, pageSize, searchMore);
    }

    /**
     * integral is taken as a string and sent exactly as the caller passes it.
     */
    public static String getAddIntegralUrl(String classId, String courseId, String teacherId,
            String uid, String integral) {
        return url("/fanya/addIntegral", new String[]{"classId", "courseId", "teacherId", "uid",
                "integral"}, classId, courseId, teacherId, uid, integral);
    }

    /**
     * Takes a multipart POST of courseId, classId and personId.
     */
    public static String getDeleteStudentUrl() {
        // No query is added, because the parameters travel in the POST body.
        return getServer() + "/fanya/deleteStudent";
    }

    public static String getStudentStudyUrl(String classId, String courseId, String uid,
            String role) {
        return url("/fanya/studentStudy", new String[]{"classId", "courseId", "uid", "role"},
                classId, courseId, uid, role);
    }

    public static String getStudentCourseUrl(String classId, String uid) {
        return url("/fanya/studentCourse", new String[]{"classId", "uid"}, classId, uid);
    }

    /** The class's groups, each with its student count. */
    public static String getClassGroupsUrl(String courseId, String classId) {
        return url("/fanya/classGroups", new String[]{"courseId", "classId"}, courseId, classId);
    }

    /** Moves the student uid into groupId. */
    public static String getMoveStudentUrl(String courseId, String classId, int groupId,
            String uid) {
        return url("/fanya/moveStudent", new String[]{"courseId", "classId", "groupId", "uid"},
                courseId, classId, groupId, uid);
    }

    /** Adds the students personIds (comma-separated) to groupId. */
    public static String getAddGroupMembersUrl(String courseId, String classId, int groupId,
            String personIds) {
        return url("/fanya/addGroupMembers", new String[]{"courseId", "classId", "groupId",
                "personIds"}, courseId, classId, groupId, personIds);
    }

    public static String getPersonInfoUrl(String puid) {
        return url("/user/personInfo", new String[]{"puid"}, puid);
    }
}
