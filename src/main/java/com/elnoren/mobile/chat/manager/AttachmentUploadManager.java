/*
 * Runs each upload in an AsyncTask: the file is posted in the background, and the reply is applied
 * on the main thread in onPostExecute. Subclasses say where an attachment's local file lives and
 * where its object id goes, so the same flow serves several kinds of attachment. For a note, the
 * stored note is reloaded by cid, its attachments are matched by type and local path, and the note
 * is saved and handed to NoteUploadTask. A failed upload instead marks the note failed in
 * NoteUploadManager and posts a NoteUploadEvent with state 2.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.AppUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.event.NoteUploadEvent;
import com.elnoren.mobile.note.sync.NoteUploadTask;
import com.fanzhou.util.HttpUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;

/**
 * The upload path the voice and video managers share: the attachment's local file goes to
 * AppUtils.getUploadFileUrl(), the object id the server answers is stored in the attachment, and
 * a note's attachment is then stored in the note, which is synced again. Start uploads on the main
 * thread.
 */
public abstract class AttachmentUploadManager {

    protected final Context context;

    protected AttachmentUploadManager(Context context) {
        // Keeps the application context, so the singleton subclasses holding it never hold on to
        // an activity.
        this.context = context.getApplicationContext();
    }

    /** The attachment's file on this device. */
    protected abstract String getLocalPath(Attachment attachment);

    protected abstract void setObjectId(Attachment attachment, String objectId);

    public void startUpload(final UploadAttachment upload) {
        // Read on the calling thread before the task starts, then reused afterwards to find the
        // same file among the note's attachments.
        final String path = getLocalPath(upload.getAttachment());
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return send(path);
            }

            @Override
            protected void onPostExecute(String objectId) {
                onUploaded(upload, path, objectId);
            }
        }.execute();
    }

    /** The object id the server gives the file, or null when the upload fails. */
    private String send(String path) {
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("file", new FileBody(new File(path)));
        String reply = HttpUtils.request(AppUtils.getUploadFileUrl(), entity);
        try {
            JSONObject json = new JSONObject(reply);
            // Only result 1 counts as success; e.g. {"result":1,"data":{"objectId":"a"}} gives
            // "a", while result 0, a missing data object or a reply that cannot be parsed gives
            // null.
            return json.optInt("result") == 1 ? json.getJSONObject("data").getString("objectId") : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void onUploaded(UploadAttachment upload, String path, String objectId) {
        // The in-memory attachment is updated only on success; on failure its upload flag is left
        // as it was.
        if (objectId != null) {
            setObjectId(upload.getAttachment(), objectId);
            upload.setIsUploaded(1);
        }
        // Uploads that do not come from a note stop here, whether they succeeded or not.
        if (upload.getFrom() != CommonConstants.FROM_NOTE) return;
        String cid = upload.getId();
        if (objectId == null) {
            NoteUploadManager.getInstance().failUpload(cid);
            // State 2 is the same failed code that NoteUploadManager stores.
            EventBus.getDefault().post(new NoteUploadEvent(cid, 2));
            return;
        }
        NoteDao noteDao = NoteDao.getInstance(context);
        Note note = noteDao.getByCid(cid);
        // With no stored note, or one without attachments, nothing is saved or synced.
        if (note == null || note.getAttachment() == null) return;
        for (Attachment attachment : note.getAttachment()) {
            // Every attachment with the same type and local path gets the id, so duplicate entries
            // for one file are all filled.
            if (attachment.getAttachmentType() == upload.getAttachmentType()
                    && path.equals(getLocalPath(attachment))) {
                setObjectId(attachment, objectId);
            }
        }
        noteDao.save(note);
        // Syncs the note again by cid, now carrying the object ids.
        new NoteUploadTask(context).execute(cid);
    }
}
