/*
 * Fills in a Result in place from its raw reply text. parseStatus reads result and errorMsg and
 * returns the data object, and each public method turns that object into nothing, a ListData or a
 * typed object. Every failure path it handles leaves status 0 and a message, so callers check
 * getStatus before they use getData.
 */
package com.fanzhou.loader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads the server's replies, {"result":1,"data":...} or {"result":0,"errorMsg":"..."}, into a
 * Result. A missing reply (the request failed) or one that is not such JSON gives status 0 and a
 * message saying so.
 */
public class DataParser {

    private static final Gson GSON = new Gson();

    /**
     * Status and message only.
     */
    public static void parseResultStatus(Context context, Result result) {
        parseStatus(result);
    }

    /**
     * On success the data {"allCount","page","pageCount","list":[...]} becomes a ListData of
     * itemClass.
     */
    public static <T> void parseList(Context context, Result result, Class<T> itemClass) {
        JsonObject data = parseStatus(result);
        // Null means failure, and parseStatus has already set the status and message.
        if (data == null) {
            return;
        }
        try {
            ListData<T> listData = new ListData<>();
            // A missing count key makes get return null and getAsInt throw, and the catch turns
            // that into the parse-failure state. The same happens when list is missing or is not
            // an array.
            listData.setAllCount(data.get("allCount").getAsInt());
            listData.setPage(data.get("page").getAsInt());
            listData.setPageCount(data.get("pageCount").getAsInt());
            JsonArray list = data.getAsJsonArray("list");
            for (JsonElement item : list) {
                listData.getList().add(GSON.fromJson(item, itemClass));
            }
            result.setData(listData);
        } catch (RuntimeException e) {
            // Resets status to 0 even though parseStatus had set 1, so a half-built ListData is
            // never handed on.
            malformed(result);
        }
    }

    /**
     * On success the data object becomes an instance of dataClass.
     */
    public static <T> void parseObject(Context context, Result result, Class<T> dataClass) {
        JsonObject data = parseStatus(result);
        if (data != null) {
            // Gson errors here are not caught and reach the caller, with status already at 1.
            result.setData(GSON.fromJson(data, dataClass));
        }
    }

    /**
     * Sets status and message; returns the data object of a successful reply, else null.
     */
    private static JsonObject parseStatus(Result result) {
        // A null raw reply is how HttpUtils and DataLoader report a failed request or a non-200
        // status.
        if (result.getRawData() == null) {
            result.setStatus(0);
            result.setMessage("网络请求失败");
            return null;
        }
        try {
            JsonObject json = JsonParser.parseString(result.getRawData()).getAsJsonObject();
            // A missing result key or a value that is not a number throws, which leads to the
            // parse-failure state. Any value other than 1, such as 0 or 2, counts as failure.
            result.setStatus(json.get("result").getAsInt());
            if (result.getStatus() != 1) {
                JsonElement message = json.get("errorMsg");
                // Falls back to a generic failure message when errorMsg is absent or is JSON null.
                result.setMessage(message == null || message.isJsonNull() ? "操作失败"
                        : message.getAsString());
                return null;
            }
            JsonElement data = json.get("data");
            // A success with no data, or with data that is an array or a string, yields an empty
            // object. parseList then fails on the missing keys, while parseObject builds an object
            // with default field values.
            return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            malformed(result);
            return null;
        }
    }

    private static void malformed(Result result) {
        // Clearing the data means a caller never sees a ListData or object left over from an
        // earlier parse of the same Result.
        result.setStatus(0);
        result.setMessage("数据解析失败");
        result.setData(null);
    }
}
