/*
 * Builds one horizontal row from item_attachment that shows an attachment's title next to a remove
 * control. AttachmentViewLayout sets that control's visibility and click handling. The title is
 * chosen by attachment type: type 8 reads the notice's title, 2 the note's title, and 42 the chat
 * message's conversation name.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Attachment;

/**
 * One attachment row of AttachmentViewLayout: its title, and a remove control in edit mode.
 */
public class AttachmentItem extends LinearLayout {

    private Attachment attachment;
    private TextView titleView;
    /**
     * Package-private so AttachmentViewLayout can toggle it and attach the remove handler.
     */
    View removeView;

    public AttachmentItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.item_attachment, this);
        titleView = findViewById(R.id.attachment_title);
        removeView = findViewById(R.id.attachment_remove);
    }

    public Attachment getAttachment() {
        return attachment;
    }

    void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        // Any other type, or a matching type whose inner object is null, leaves title null, and
        // the text is cleared.
        String title = null;
        if (attachment.getAttachmentType() == 8 && attachment.getAtt_notice() != null) {
            title = attachment.getAtt_notice().getTitle();
        } else if (attachment.getAttachmentType() == 2 && attachment.getAtt_note() != null) {
            title = attachment.getAtt_note().getTitle();
        } else if (attachment.getAttachmentType() == 42 && attachment.getAtt_chat_message() != null) {
            title = attachment.getAtt_chat_message().getConversationName();
        }
        titleView.setText(title);
    }
}
