/*
 * Matches the note the server sends and takes, and is read and written with Gson, which maps these
 * field names directly to JSON keys. NoteDao also stores notes with gson.toJson, so renaming a
 * field changes both the wire format and what is already stored. getAttachments serializes the
 * attachment list to text separately.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.group.Attachment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A note as the server sends and takes it (the field names are the server's JSON names).
 * editStatus 2 marks a note deleted on this device and not yet deleted on the server.
 */
public class Note {

    private String cid;
    private String notebookCid;
    private String title;
    private String content;
    /**
     * Has no setter; its value comes only from the JSON.
     */
    private int editStatus;
    private int version;
    private long updateTime;
    private int top;
    private int sort;
    /**
     * The field name, underscore included, is also its JSON key.
     */
    private int picture_uploaded;
    /**
     * Null when the JSON has no imgs key, because Gson leaves absent fields unset.
     */
    private List<NoteImage> imgs;
    private ArrayList<Attachment> attachment;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getTop() {
        return top;
    }

    public int getSort() {
        return sort;
    }

    public int getPicture_uploaded() {
        return picture_uploaded;
    }

    public void setPicture_uploaded(int picture_uploaded) {
        this.picture_uploaded = picture_uploaded;
    }

    public List<NoteImage> getImgs() {
        return imgs;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    /**
     * The attachments as JSON text, null when the note has none.
     */
    public String getAttachments() {
        // An empty list gives "[]"; only a null list gives null.
        return attachment == null ? null : new Gson().toJson(attachment);
    }
}
