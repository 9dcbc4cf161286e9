/*
 * Stores NoteImage records as Gson JSON in the note_image table, keyed by image code. ContentItems
 * looks images up here by the codes it finds in note content, and save overwrites any earlier
 * record for the same code.
 */
package com.elnoren.mobile.note.dao;

import android.content.Context;

import com.elnoren.mobile.note.NoteImage;
import com.google.gson.Gson;

/**
 * The note images known on this device, by code: their file here and their URL once uploaded.
 */
public class NoteImageDao {

    private static NoteImageDao instance;
    private final NoteDatabaseHelper helper;
    private final Gson gson = new Gson();

    private NoteImageDao(Context context) {
        helper = NoteDatabaseHelper.getInstance(context);
    }

    public static synchronized NoteImageDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteImageDao(context);
        }
        return instance;
    }

    public NoteImage getByCode(String code) {
        String json = helper.get(NoteDatabaseHelper.TABLE_NOTE_IMAGE, code);
        // Null when the code has never been saved; the caller decides what to use instead.
        return json == null ? null : gson.fromJson(json, NoteImage.class);
    }

    public void save(NoteImage image) {
        helper.put(NoteDatabaseHelper.TABLE_NOTE_IMAGE, image.getCode(), gson.toJson(image));
    }
}
