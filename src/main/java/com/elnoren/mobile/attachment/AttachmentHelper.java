/*
 * Opens a notice attachment's page through PageLauncher, passing the notice's title and url with
 * type 2; the attachment must carry a notice object, or the call to getTitle fails with a
 * NullPointerException.
 */
package com.elnoren.mobile.attachment;

import android.app.Activity;

import com.elnoren.fanya.aphone.PageLauncher;
import com.elnoren.mobile.group.AttNotice;
import com.elnoren.mobile.group.Attachment;

public class AttachmentHelper {

    /** Opens the page of a notice attachment. */
    public static void openNoticeAttachment(Activity activity, Attachment attachment) {
        AttNotice notice = attachment.getAtt_notice();
        PageLauncher.getInstance().open(activity, notice.getTitle(), 2, notice.getUrl());
    }
}
