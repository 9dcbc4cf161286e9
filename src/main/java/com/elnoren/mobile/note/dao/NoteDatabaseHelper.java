/*
 * Owns note.db and gives the three note DAOs a simple key-value store. Every table has a TEXT id
 * and a json column, and get, put and remove work on any of the tables by name. The DAOs reach it
 * through the synchronized getInstance, so they share one helper and its connection. The table
 * names and accessors are package-private, so only this package handles the raw JSON.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notes database: notes, note images and notebooks, each table holding a record as its JSON
 * text under its key (cid or image code).
 */
public class NoteDatabaseHelper extends SQLiteOpenHelper {

    static final String TABLE_NOTE = "note";
    static final String TABLE_NOTE_IMAGE = "note_image";
    static final String TABLE_NOTEBOOK = "notebook";

    private static NoteDatabaseHelper instance;

    private NoteDatabaseHelper(Context context) {
        // Uses the application context because the single instance outlives any activity.
        super(context.getApplicationContext(), "note.db", null, 1);
    }

    public static synchronized NoteDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{TABLE_NOTE, TABLE_NOTE_IMAGE, TABLE_NOTEBOOK}) {
            // All three tables have the same two-column layout, so get, put and remove need no
            // code for a particular table.
            db.execSQL("CREATE TABLE " + table + " (id TEXT PRIMARY KEY, json TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The JSON stored in table under id, or null. */
    String get(String table, String id) {
        // Since id is the primary key, at most one row matches. try-with-resources closes the
        // cursor even if reading throws.
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"json"}, "id = ?",
                new String[]{id}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    void put(String table, String id, String json) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("json", json);
        // replace is SQLite's INSERT OR REPLACE: an existing row with that id is deleted and the
        // new one inserted, so put works as an upsert.
        getWritableDatabase().replace(table, null, values);
    }

    void remove(String table, String id) {
        // Deleting an id that is not there changes nothing and raises no error.
        getWritableDatabase().delete(table, "id = ?", new String[]{id});
    }
}
