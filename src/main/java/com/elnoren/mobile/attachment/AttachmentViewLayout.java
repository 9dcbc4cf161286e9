/*
 * Lays out a vertical list that is rebuilt from scratch on every setAttachmentList call, with an
 * optional trailing "add" TextView. Taps and removals go to at most one listener of each kind.
 * setShowTailView only stores its flag, so it takes effect at the next setAttachmentList, whereas
 * setEditMode also updates rows that already exist. The layout never changes the caller's list;
 * removing a row drops only its view and then tells the listener.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Attachment;

import java.util.List;

/**
 * Lists attachments, one AttachmentItem each. In edit mode each item has a remove control; the
 * tail view, when shown, is an empty slot for adding one.
 */
public class AttachmentViewLayout extends LinearLayout {

    public interface OnItemRemovedListener {
        void onItemRemoved(Attachment attachment);
    }

    public interface OnItemClickListener {
        /** empty: the tail slot was tapped, and item is null. */
        void onItemClick(boolean empty, AttachmentItem item);
    }

    private boolean showTailView;
    private boolean editMode;
    private OnItemRemovedListener onItemRemovedListener;
    private OnItemClickListener onItemClickListener;

    public AttachmentViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setShowTailView(boolean showTailView) {
        this.showTailView = showTailView;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Only AttachmentItem children are touched, so the tail TextView is skipped.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AttachmentItem) {
                ((AttachmentItem) getChildAt(i)).removeView.setVisibility(editMode ? VISIBLE : GONE);
            }
        }
    }

    public void setAttachmentList(List<Attachment> attachments) {
        // Drops the old rows and any old tail; an empty list leaves only the tail, if one is
        // shown.
        removeAllViews();
        for (Attachment attachment : attachments) {
            addView(newItem(attachment));
        }
        if (showTailView) {
            TextView tail = new TextView(getContext());
            tail.setText(R.string.attachment_add);
            tail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after
                    // setAttachmentList still receives taps.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(true, null);
                    }
                }
            });
            addView(tail);
        }
    }

    private AttachmentItem newItem(Attachment attachment) {
        final AttachmentItem item = new AttachmentItem(getContext());
        item.setAttachment(attachment);
        // New rows start in the current edit mode, so they match rows that setEditMode has already
        // switched.
        item.removeView.setVisibility(editMode ? VISIBLE : GONE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(false, item);
                }
            }
        });
        item.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view goes first, so the listener sees the layout without the row;
                // item.getAttachment still works because the row keeps its attachment.
                removeView(item);
                if (onItemRemovedListener != null) {
                    onItemRemovedListener.onItemRemoved(item.getAttachment());
                }
            }
        });
        return item;
    }

    public void setOnItemRemovedListener(OnItemRemovedListener onItemRemovedListener) {
        this.onItemRemovedListener = onItemRemovedListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
