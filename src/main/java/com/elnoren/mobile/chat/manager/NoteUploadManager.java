/*
 * Keeps one upload state per note cid, in memory only, in a map guarded by the instance lock, so
 * background and main-thread callers see consistent values. A later call for the same cid
 * overwrites the earlier state, and the lazily created instance lasts for the life of the process.
 */
package com.elnoren.mobile.chat.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Each note's upload state, by cid: 0 uploading, 1 done, 2 failed.
 */
public class NoteUploadManager {

    private static NoteUploadManager instance;
    private final Map<String, Integer> states = new HashMap<>();

    public static synchronized NoteUploadManager getInstance() {
        if (instance == null) {
            instance = new NoteUploadManager();
        }
        return instance;
    }

    public synchronized void startUpload(String cid) {
        states.put(cid, 0);
    }

    public synchronized void finishUpload(String cid) {
        states.put(cid, 1);
    }

    public synchronized void failUpload(String cid) {
        states.put(cid, 2);
    }

    /**
     * The note's upload state, or null when it has not been uploaded since the app started.
     */
    public synchronized Integer getUploadState(String cid) {
        return states.get(cid);
    }
}
