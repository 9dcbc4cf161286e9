/*
 * Holds one label row: the autoincrement id that memos store in lableId, the name kept in the
 * labelname column, and the creation time in milliseconds.
 */
package com.elnoren.mobile.mobileoa.schedule;

/**
 * A memo label, one row of LabelTable.
 */
public class ScheduleLabelInfo {

    private int id;
    private String labelName;
    private long creattime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public long getCreattime() {
        return creattime;
    }

    public void setCreattime(long creattime) {
        this.creattime = creattime;
    }
}
