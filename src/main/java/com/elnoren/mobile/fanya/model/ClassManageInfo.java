/*
 * Holds one class setting as a Parcelable, read through getAddStudentBycouseSet. A
 * default-constructed instance holds 0, not the 1 that allows adding and removing students. The
 * Parcel constructor reads back the single int that writeToParcel writes.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class's settings; addStudentBycouseSet 1 lets the teacher add and remove its students.
 */
public class ClassManageInfo implements Parcelable {

    private int addStudentBycouseSet;

    public ClassManageInfo() {
    }

    protected ClassManageInfo(Parcel in) {
        addStudentBycouseSet = in.readInt();
    }

    public int getAddStudentBycouseSet() {
        return addStudentBycouseSet;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(addStudentBycouseSet);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassManageInfo> CREATOR = new Creator<ClassManageInfo>() {
        @Override
        public ClassManageInfo createFromParcel(Parcel in) {
            return new ClassManageInfo(in);
        }

        @Override
        public ClassManageInfo[] newArray(int size) {
            return new ClassManageInfo[size];
        }
    };
}
