/*
 * Plugs voice attachments into AttachmentUploadManager: the local file is the voice's
 * getLocal_Path, and the returned object id goes to setObjectId2. A single lazily made instance
 * serves the process and keeps the application context of the first caller.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.group.Attachment;

/**
 * Uploads voice attachments (type 26).
 */
public class VoiceUploadManager extends AttachmentUploadManager {

    private static VoiceUploadManager instance;

    private VoiceUploadManager(Context context) {
        super(context);
    }

    public static synchronized VoiceUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceUploadManager(context);
        }
        return instance;
    }

    @Override
    protected String getLocalPath(Attachment attachment) {
        return attachment.getAtt_voice().getLocal_Path();
    }

    @Override
    protected void setObjectId(Attachment attachment, String objectId) {
        attachment.getAtt_voice().setObjectId2(objectId);
    }
}
