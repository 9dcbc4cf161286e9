/*
 * Ties a note cid to an upload status code; both values are fixed when the event is built and
 * cannot change.
 */
package com.elnoren.mobile.note.event;

/**
 * Posted on the EventBus as a note's upload state changes (0 uploading, 1 done, 2 failed).
 */
public class NoteUploadEvent {

    private final String cid;
    /**
     * The value is passed through as given; nothing here checks that it is 0, 1 or 2.
     */
    private final int status;

    public NoteUploadEvent(String cid, int status) {
        this.cid = cid;
        this.status = status;
    }

    public String getCid() {
        return cid;
    }

    public int getStatus() {
        return status;
    }
}
