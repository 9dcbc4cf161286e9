/*
 * Holds one attachment of several kinds and is built from JSON by getAttachmentFromJson. Gson
 * fills fields by their exact names, so they keep the JSON's att_ spelling. Callers read
 * attachmentType and then the matching getter; the other fields stay null.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.note.AttNote;
import com.google.gson.Gson;

/**
 * Something attached to a memo, a note or a message. attachmentType tells which att_ field is
 * set: 2 note, 8 notice, 26 voice, 29 video, 42 chat message.
 */
public class Attachment {

    private int attachmentType;
    private AttNotice att_notice;
    private AttChatMessage att_chat_message;
    private AttNote att_note;
    private AttVoice att_voice;
    private AttVideo att_video;

    public static Attachment getAttachmentFromJson(String json) {
        // A new Gson is made per call; null JSON gives null and malformed JSON makes Gson throw.
        return new Gson().fromJson(json, Attachment.class);
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public AttNotice getAtt_notice() {
        return att_notice;
    }

    public AttChatMessage getAtt_chat_message() {
        return att_chat_message;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }
}
