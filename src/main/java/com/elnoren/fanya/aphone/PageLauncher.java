/*
 * Packs a title, a type number and a URL into the extras "title", "type" and "url" and starts
 * WebPageActivity from the given activity; the one shared instance is created when the class
 * loads.
 */
package com.elnoren.fanya.aphone;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a web page of the server in WebPageActivity.
 */
public class PageLauncher {

    private static PageLauncher instance = new PageLauncher();

    public static PageLauncher getInstance() {
        return instance;
    }

    public void open(Activity activity, String title, int type, String url) {
        Intent intent = new Intent(activity, WebPageActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
