/*
 * A notice attachment filled from JSON by Gson. Its fields keep the JSON's names, so createrName
 * must stay spelled as the server sends it.
 */
package com.elnoren.mobile.group;

/**
 * A notice attachment; sourceType 1000 is an in-site letter, 4000 an approval.
 */
public class AttNotice {

    private String title;
    private int sourceType;
    private String createrName;
    private String url;

    public String getTitle() {
        return title;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getUrl() {
        return url;
    }
}
