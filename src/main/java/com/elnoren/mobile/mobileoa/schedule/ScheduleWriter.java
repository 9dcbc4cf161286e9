/*
 * Gives the screens a single place to save memos, and passes each insert or update on to the
 * shared ScheduleDao. It holds only the application context and looks the DAO up again on every
 * call.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;

/**
 * Where the screens save memos: each write goes to ScheduleDao.
 */
public class ScheduleWriter {

    private static ScheduleWriter instance;
    private Context context;

    private ScheduleWriter(Context context) {
        // Keeps the application context, since the single instance lives as long as the process.
        this.context = context.getApplicationContext();
    }

    public static ScheduleWriter getInstance(Context context) {
        if (instance == null) {
            instance = new ScheduleWriter(context);
        }
        return instance;
    }

    /** Stores a new memo; returns its row id, -1 when the insert failed. */
    public int addSchedule(ScheduleInfo schedule) {
        return ScheduleDao.getInstance(context).insertSchedule(schedule);
    }

    /** Saves every field of the memo into its row; returns the rows changed. */
    public int updateSchedule(ScheduleInfo schedule) {
        return ScheduleDao.getInstance(context).updateSchedule(schedule);
    }
}
