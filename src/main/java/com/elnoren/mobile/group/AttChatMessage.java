/*
 * A chat message attachment filled from JSON by Gson: the conversation's name and the message
 * text.
 */
package com.elnoren.mobile.group;

public class AttChatMessage {

    private String conversationName;
    private String messageContent;

    public String getConversationName() {
        return conversationName;
    }

    public String getMessageContent() {
        return messageContent;
    }
}
