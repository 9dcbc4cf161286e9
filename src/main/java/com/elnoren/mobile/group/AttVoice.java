/*
 * A voice attachment read from JSON by Gson; local_Path keeps its JSON key's spelling, and
 * setObjectId2 records the uploaded id.
 */
package com.elnoren.mobile.group;

/**
 * A voice attachment: the recorded file, and the server's object id once it is uploaded.
 */
public class AttVoice {

    private String objectId2;
    private String local_Path;

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getLocal_Path() {
        return local_Path;
    }
}
