/*
 * Plugs video attachments into AttachmentUploadManager: the local file is the video's file_path,
 * and the returned object id is stored with setObjectId2. There is one instance per process, built
 * from the first context passed in, and it keeps that context's application context.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.group.Attachment;

/**
 * Uploads video attachments (type 29).
 */
public class VideoUploadManager extends AttachmentUploadManager {

    private static VideoUploadManager instance;

    private VideoUploadManager(Context context) {
        super(context);
    }

    public static synchronized VideoUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoUploadManager(context);
        }
        return instance;
    }

    @Override
    protected String getLocalPath(Attachment attachment) {
        return attachment.getAtt_video().getFile_path();
    }

    @Override
    protected void setObjectId(Attachment attachment, String objectId) {
        attachment.getAtt_video().setObjectId2(objectId);
    }
}
