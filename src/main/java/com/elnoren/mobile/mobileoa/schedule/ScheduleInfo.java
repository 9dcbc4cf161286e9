/*
 * Holds one memo row plus a flag that exists only for list display; every field has a plain getter
 * and setter, and no method checks values. toString builds the text the memo screen compares to
 * tell whether the user changed anything. It therefore lists only the fields a user edits and
 * leaves out id, creattime, donestate, orderposition, typefrom, attContent and flag.
 */
package com.elnoren.mobile.mobileoa.schedule;

/**
 * A memo, one row of ScheduleTable. happentime is the memo's time (0 = not set), remindTime when
 * to remind, remindState 1 = remind on, donestate 1 = done, lableId 0 = no label, attContent the
 * JSON of the attachment it came from. flag 1 marks a group title row in
 * ScheduleDao.getScheduleListWithLabels.
 */
public class ScheduleInfo {

    private int id;
    private String title;
    private String content;
    private int priority;
    /**
     * Milliseconds since the epoch, on the same scale as happentime. RemindTimeDialog reports it
     * equal to the memo time when reminding is on and 0 when off.
     */
    private long remindTime;
    /**
     * Millisecond creation time. It is not part of toString, so a change to it alone does not
     * count as an edit.
     */
    private long creattime;
    private long happentime;
    /**
     * Stored as an INTEGER; RemindTimeDialog ticks its box only for exactly 1.
     */
    private int remindState;
    private int donestate;
    /**
     * Label text kept beside lableId. Both appear in toString, so a changed label name alone also
     * reads as an edit.
     */
    private String lable;
    private int lableId;
    private int orderposition;
    private int typefrom;
    private String attContent;
    /**
     * Has no column in ScheduleTable, so it exists only in memory.
     */
    private int flag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public long getCreattime() {
        return creattime;
    }

    public void setCreattime(long creattime) {
        this.creattime = creattime;
    }

    public long getHappentime() {
        return happentime;
    }

    public void setHappentime(long happentime) {
        this.happentime = happentime;
    }

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }

    public int getDonestate() {
        return donestate;
    }

    public void setDonestate(int donestate) {
        this.donestate = donestate;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getLableId() {
        return lableId;
    }

    public void setLableId(int lableId) {
        this.lableId = lableId;
    }

    public int getOrderposition() {
        return orderposition;
    }

    public void setOrderposition(int orderposition) {
        this.orderposition = orderposition;
    }

    public int getTypefrom() {
        return typefrom;
    }

    public void setTypefrom(int typefrom) {
        this.typefrom = typefrom;
    }

    public String getAttContent() {
        return attContent;
    }

    public void setAttContent(String attContent) {
        this.attContent = attContent;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * The fields a user edits on the memo screen, which compares two memos by this text.
     */
    @Override
    public String toString() {
        // Adding a field here makes edits to it detectable on the memo screen; leaving a field out
        // means a change to it alone goes unnoticed.
        return "ScheduleInfo{title=" + title + ", content=" + content + ", happentime=" + happentime
                + ", remindTime=" + remindTime + ", remindState=" + remindState
                + ", priority=" + priority + ", lableId=" + lableId + ", lable=" + lable + "}";
    }
}
