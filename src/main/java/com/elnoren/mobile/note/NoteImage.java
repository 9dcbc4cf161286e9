/*
 * Carries one note image's identity and locations. code is package-private, and ContentItems sets
 * it directly when it builds an entry for an image with no stored record.
 */
package com.elnoren.mobile.note;

/**
 * An image in a note: its code (the name the note content refers to it by), the server's URL
 * once it is uploaded, the file on this device, and whether the file is sent as it is rather
 * than downscaled.
 */
public class NoteImage {

    /**
     * Also the key NoteImageDao stores the record under.
     */
    String code;
    private String imgUrl;
    private String localPath;
    private boolean uploadOriginal;

    public String getCode() {
        return code;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }
}
