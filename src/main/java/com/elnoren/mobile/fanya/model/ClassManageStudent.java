/*
 * Has plain fields filled by name from the student list replies; only the points total can be
 * changed afterwards, so a new total can be written in place. personId is the id deleteStudent
 * takes, and uid is the id moveStudent and addIntegral take.
 */
package com.elnoren.mobile.fanya.model;

/**
 * A student of a class, as the server's student lists send it (Gson field names).
 */
public class ClassManageStudent {

    private String personId;
    private String uid;
    private String name;
    private String url;
    private int integral;
    private int groupId;

    public String getPersonId() {
        return personId;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getGroupId() {
        return groupId;
    }
}
