/*
 * Creates the memo database and its two tables the first time it is opened; version 1 has no
 * upgrade steps. Callers can share a helper through getInstance or build one with the public
 * constructor, and both open the same file.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The memo database: ScheduleTable and LabelTable, with the columns ScheduleDao reads and writes.
 */
public class ScheduleDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "schedule.db";
    private static final int DB_VERSION = 1;

    private static ScheduleDatabaseHelper instance;

    public ScheduleDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /** One helper for the process, on the same database file as every other helper. */
    public static ScheduleDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that a long-lived shared helper does not hold on
            // to the activity that first asked for it.
            instance = new ScheduleDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column names, spellings such as creattime and lable included, must match the names
        // the DAO uses in its queries, so renaming one here breaks those reads and writes.
        db.execSQL("CREATE TABLE ScheduleTable (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " content TEXT, priority INTEGER, remindtime INTEGER, creattime INTEGER,"
                + " happentime INTEGER, remindState INTEGER, donestate INTEGER, lable TEXT,"
                + " lableId INTEGER, orderposition INTEGER, typefrom INTEGER, attContent TEXT)");
        // ScheduleTable.lableId refers to these ids. AUTOINCREMENT ids start at 1 and are never
        // reused, so they never clash with 0, which means no label.
        db.execSQL("CREATE TABLE LabelTable (id INTEGER PRIMARY KEY AUTOINCREMENT, labelname TEXT,"
                + " creattime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
