/*
 * Holds one class group as a Parcelable, as the group-list reply supplies it;
 * ClassManageChooseGroupActivity shows it as the name followed by the count. writeToParcel and the
 * Parcel constructor both use the order groupId, groupName, groupStudentCount. Changing the order
 * in one without the other would shift every later field.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of a class; groupId 0 stands for the students in no group.
 */
public class ClassManageGroup implements Parcelable {

    private int groupId;
    private String groupName;
    private int groupStudentCount;

    public ClassManageGroup() {
    }

    protected ClassManageGroup(Parcel in) {
        groupId = in.readInt();
        groupName = in.readString();
        groupStudentCount = in.readInt();
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupStudentCount() {
        return groupStudentCount;
    }

    /**
     * Only the count can change after creation; the id and name stay as they were read or
     * unparceled.
     */
    public void setGroupStudentCount(int groupStudentCount) {
        this.groupStudentCount = groupStudentCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeString(groupName);
        dest.writeInt(groupStudentCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassManageGroup> CREATOR = new Creator<ClassManageGroup>() {
        @Override
        public ClassManageGroup createFromParcel(Parcel in) {
            return new ClassManageGroup(in);
        }

        @Override
        public ClassManageGroup[] newArray(int size) {
            return new ClassManageGroup[size];
        }
    };
}
