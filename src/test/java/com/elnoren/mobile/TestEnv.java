/*
 * Test helpers that share process-wide state: the server address is a system property under
 * ApiUrls.SERVER_PROPERTY, the signed-in user lives in shared preferences, and singletons are
 * cleared by reflection. Tests call startServer and then signIn before building screens, and call
 * waitFor after each action that loads in the background.
 */
package com.elnoren.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.server.ApiServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the in-process API server, a signed-in user, waiting for background work.
 */
public class TestEnv {

    /**
     * Starts a fresh server (its store seeded anew) on a free port and points the app's server
     * setting at it.
     */
    public static ApiServer startServer() throws Exception {
        // Port 0 asks for any free port; url() then reports the address actually bound, which
        // becomes the server setting.
        ApiServer server = ApiServer.start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        return server;
    }

    /**
     * Stores a user where sign-in would, and drops the singletons that keep an earlier test's
     * context.
     */
    public static void signIn(Context context, String uid, String puid) throws Exception {
        // LoginManager is reset before the preferences are written, so a manager kept from an
        // earlier test is not reused with the new user.
        reset(LoginManager.class);
        context.getSharedPreferences(LoginManager.PREFS, Context.MODE_PRIVATE).edit()
                .putString("uid", uid).putString("puid", puid).commit();
    }

    /** Sets a class's static "instance" to null, so that getInstance builds it anew. */
    public static void reset(Class<?> singleton) throws Exception {
        // getDeclaredField searches only this class's own fields and throws NoSuchFieldException
        // when there is no field named instance.
        Field field = singleton.getDeclaredField("instance");
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10000 ms from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The clock is checked only after the condition fails, so a condition that is
                // already true returns at once.
                throw new AssertionError("timed out");
            }
            // Sleeping lets background threads progress; idle then runs what they posted to the
            // main looper, so their callbacks run on this thread.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
