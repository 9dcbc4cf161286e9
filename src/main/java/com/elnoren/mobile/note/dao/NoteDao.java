/*
 * Stores whole Note objects as Gson JSON in the note table of the shared note database, keyed by
 * cid. getByCid returns null for an unknown cid, save overwrites any row with the same cid, and
 * delete removes the row by the note's cid.
 */
package com.elnoren.mobile.note.dao;

import android.content.Context;

import com.elnoren.mobile.note.Note;
import com.google.gson.Gson;

/**
 * The notes kept on this device, by cid.
 */
public class NoteDao {

    private static NoteDao instance;
    private final NoteDatabaseHelper helper;
    private final Gson gson = new Gson();

    private NoteDao(Context context) {
        helper = NoteDatabaseHelper.getInstance(context);
    }

    public static synchronized NoteDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDao(context);
        }
        return instance;
    }

    public Note getByCid(String cid) {
        String json = helper.get(NoteDatabaseHelper.TABLE_NOTE, cid);
        return json == null ? null : gson.fromJson(json, Note.class);
    }

    public void save(Note note) {
        // Saving again with the same cid overwrites the earlier JSON instead of adding a second
        // row.
        helper.put(NoteDatabaseHelper.TABLE_NOTE, note.getCid(), gson.toJson(note));
    }

    public void delete(Note note) {
        helper.remove(NoteDatabaseHelper.TABLE_NOTE, note.getCid());
    }
}
