/*
 * Wraps one shared Gson instance for the process and turns JSON text into objects of a given
 * class.
 */
package com.fanzhou.common;

import com.google.gson.Gson;

/**
 * JSON text to objects, with Gson.
 */
public class JsonUtils {

    private static JsonUtils instance;
    private final Gson gson = new Gson();

    public static synchronized JsonUtils getInstance() {
        if (instance == null) {
            instance = new JsonUtils();
        }
        return instance;
    }

    public <T> T fromJson(String json, Class<T> type) {
        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // JSON; nothing is caught here.
        return gson.fromJson(json, type);
    }
}
