/*
 * A video attachment read from JSON by Gson; the snake_case field name matches its JSON key, and
 * setObjectId2 records the uploaded id.
 */
package com.elnoren.mobile.group;

/**
 * A video attachment: the local file, and the server's object id once it is uploaded.
 */
public class AttVideo {

    private String objectId2;
    private String file_path;

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getFile_path() {
        return file_path;
    }
}
