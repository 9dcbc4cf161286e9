/*
 * Tracks an attachment through upload. The caller sets what it belongs to and its type, stores the
 * attachment, and marks it uploaded with setIsUploaded once the server has it. attachmentType here
 * is a field of its own with its own setter, separate from the one inside attachment, and nothing
 * in this class keeps the two equal.
 */
package com.elnoren.mobile.group;

/**
 * An attachment on its way to the server: the attachment, what it belongs to (from, with that
 * thing's id, e.g. a note's cid) and whether it is uploaded yet (0 no, 1 yes).
 */
public class UploadAttachment {

    private Attachment attachment;
    private int isUploaded;
    private String id;
    private int from;
    private int attachmentType;

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }
}
