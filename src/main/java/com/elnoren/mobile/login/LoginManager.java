/*
 * Gives one shared reader over the login preferences. Each call reads the stored values fresh, so
 * changes made by sign-in show at once.
 */
package com.elnoren.mobile.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the signed-in user from where sign-in stores it: the shared preferences "login", keys
 * "uid", "puid", "name" and the boolean "offline". Sign-in itself is not part of this code.
 */
public class LoginManager {

    public static final String PREFS = "login";

    private static LoginManager instance;
    private SharedPreferences prefs;

    private LoginManager(Context context) {
        // The application context is kept so that the singleton does not hold on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }
        return instance;
    }

    public User getCurrentUser() {
        // A missing key reads as an empty string rather than null.
        return new User(prefs.getString("uid", ""), prefs.getString("puid", ""),
                prefs.getString("name", ""));
    }

    public String getPuid() {
        return getCurrentUser().getPuid();
    }

    public boolean isOfflineMode() {
        return prefs.getBoolean("offline", false);
    }
}
