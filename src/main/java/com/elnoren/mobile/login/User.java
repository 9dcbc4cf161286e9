/*
 * An immutable holder of a user's uid, puid and name; LoginManager builds it from preferences, and
 * LoginInfoActivity has it parsed from the server's person info.
 */
package com.elnoren.mobile.login;

/**
 * The signed-in user, as a sign-in stores it.
 */
public class User {

    private String uid;
    private String puid;
    private String name;

    public User(String uid, String puid, String name) {
        this.uid = uid;
        this.puid = puid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }
}
