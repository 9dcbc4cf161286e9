/*
 * Answers whether a notebook cid is stored in the notebook table of the shared note database. It
 * checks only that a row is there and never parses the JSON.
 */
package com.elnoren.mobile.note.dao;

import android.content.Context;

/**
 * The notebooks kept on this device, by cid.
 */
public class NotebookDao {

    private static NotebookDao instance;
    private final NoteDatabaseHelper helper;

    private NotebookDao(Context context) {
        helper = NoteDatabaseHelper.getInstance(context);
    }

    public static synchronized NotebookDao getInstance(Context context) {
        if (instance == null) {
            instance = new NotebookDao(context);
        }
        return instance;
    }

    public boolean exists(String cid) {
        // A null cid returns false before any query is made, because Android does not accept a
        // null selection argument.
        return cid != null && helper.get(NoteDatabaseHelper.TABLE_NOTEBOOK, cid) != null;
    }
}
