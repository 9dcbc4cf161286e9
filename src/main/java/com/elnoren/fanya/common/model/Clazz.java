/*
 * Carries a class's id between screens in a Parcel, e.g. the "class" extra
 * ClassManageChooseGroupActivity reads. writeToParcel and the Parcel constructor must stay in
 * step, so any added field must be written and read at the same position.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Clazz implements Parcelable {

    public String id;

    public Clazz() {
    }

    protected Clazz(Parcel in) {
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Clazz> CREATOR = new Creator<Clazz>() {
        @Override
        public Clazz createFromParcel(Parcel in) {
            return new Clazz(in);
        }

        @Override
        public Clazz[] newArray(int size) {
            return new Clazz[size];
        }
    };
}
