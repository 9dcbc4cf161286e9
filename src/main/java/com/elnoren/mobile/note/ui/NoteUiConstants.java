/*
 * Holds a constant the note screens share: the cid of the note kept only on this device.
 */
package com.elnoren.mobile.note.ui;

public class NoteUiConstants {

    /** The cid of the note that stays on this device and is never synced. */
    public static final String NO_UPLOAD_CID = "no_upload";
}
