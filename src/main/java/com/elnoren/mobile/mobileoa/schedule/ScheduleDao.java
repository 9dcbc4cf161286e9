/*
 * Stores schedule entries and their labels in two SQLite tables, ScheduleTable and LabelTable, and
 * turns rows back into ScheduleInfo and ScheduleLabelInfo objects. Callers get one shared instance
 * through getInstance, and every public method opens the database, does its work and closes it
 * before returning, so no connection or cursor outlives a call. Reads filter schedules by done
 * state or label and differ only in the order they request. getScheduleListWithLabels combines the
 * label reads and the done-state reads into one flat list for display, with header items between
 * the groups. Deleting a label moves its schedules to label id 0, which the grouped list shows
 * under a default label heading.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for schedules and labels, kept as a process-wide singleton built from the
 * first Context it is given.
 */
public class ScheduleDao {

    /**
     * Shared instance, created lazily on the first getInstance call and reused after that.
     */
    private static ScheduleDao instance;
    /**
     * Helper that opens the schedule database, created once in the constructor and used by every
     * method except updateSchedule.
     */
    private ScheduleDatabaseHelper dbHelper;
    /**
     * Kept for string resources when building group headers, and for the helper lookup in
     * updateSchedule.
     */
    private Context context;

    private ScheduleDao(Context context) {
        dbHelper = new ScheduleDatabaseHelper(context);
        this.context = context;
    }

    /**
     * Returns the shared instance; only the context from the very first call is used, and the
     * contexts passed later are ignored.
     */
    public static ScheduleDao getInstance(Context context) {
        // No locking here, so callers get a single instance only when the first calls are not made
        // at the same time.
        if (instance == null) {
            instance = new ScheduleDao(context);
        }
        return instance;
    }

    /**
     * Inserts each schedule in list order through insertSchedule, so each one opens and closes the
     * database separately and gets its own creation time. A null or empty list does nothing, and
     * the new row ids are discarded.
     */
    public void insertSchedules(List<ScheduleInfo> schedulelist) {
        if (schedulelist != null && schedulelist.size() > 0) {
            for (ScheduleInfo scheduleInfo : schedulelist) {
                insertSchedule(scheduleInfo);
            }
        }
    }

    /**
     * Inserts one schedule row and returns its row id cast to int; SQLiteDatabase.insert returns
     * -1 when the insert fails.
     */
    public int insertSchedule(ScheduleInfo schedule) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        // The id column is not set, so the database assigns the key and the value from getId is
        // not used.
        values.put("title", schedule.getTitle());
        values.put("content", schedule.getContent());
        values.put("priority", schedule.getPriority());
        values.put("remindtime", schedule.getRemindTime());
        // The creation time is always the current clock in milliseconds, never the value carried
        // by the schedule object.
        values.put("creattime", System.currentTimeMillis());
        values.put("happentime", schedule.getHappentime());
        values.put("remindState", schedule.getRemindState());
        values.put("donestate", schedule.getDonestate());
        values.put("lable", schedule.getLable());
        values.put("lableId", schedule.getLableId());
        values.put("orderposition", schedule.getOrderposition());
        values.put("typefrom", schedule.getTypefrom());
        values.put("attContent", schedule.getAttContent());
        long rowid = db.insert("ScheduleTable", null, values);
        db.close();
        return (int) rowid;
    }


    /**
     * Deletes the schedule whose id matches and returns the number of rows removed, 0 when no row
     * has that id.
     */
    public int deleteSchedule(int scheduleId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The id is passed as a bound argument built by string concatenation, for example 42
        // becomes "42".
        int count = db.delete("ScheduleTable", "id = ?", new String[]{"" + scheduleId});
        db.close();
        return count;
    }

    /**
     * Overwrites every stored column of the row whose id equals schedule.getId() and returns the
     * number of rows changed, 0 when no row has that id.
     */
    public int updateSchedule(ScheduleInfo schedule) {
        // Opens the database through ScheduleDatabaseHelper.getInstance rather than the dbHelper
        // field used by the other methods.
        SQLiteDatabase db = ScheduleDatabaseHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        // Writing id with the same value it is matched on leaves the key unchanged.
        values.put("id", schedule.getId());
        values.put("title", schedule.getTitle());
        values.put("content", schedule.getContent());
        values.put("priority", schedule.getPriority());
        values.put("happentime", schedule.getHappentime());
        values.put("remindtime", schedule.getRemindTime());
        // Unlike insertSchedule, the creation time is taken from the object, so it is kept only if
        // the caller's object still holds the stored value.
        values.put("creattime", schedule.getCreattime());
        values.put("remindState", schedule.getRemindState());
        values.put("donestate", schedule.getDonestate());
        values.put("orderposition", schedule.getOrderposition());
        values.put("lable", schedule.getLable());
        values.put("lableId", schedule.getLableId());
        values.put("typefrom", schedule.getTypefrom());
        values.put("attContent", schedule.getAttContent());
        int count = db.update("ScheduleTable", values, "id=?", new String[]{"" + schedule.getId()});
        db.close();
        return count;
    }

    /**
     * Loads one schedule by id, or returns null when no row matches.
     */
    public ScheduleInfo getSchedule(int scheduleId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("ScheduleTable",
                new String[]{"id", "title",
                        "content",
                        "donestate",
                        "remindtime",
                        "happentime",
                        "creattime",
                        "remindState",
                        "lable",
                        "lableId",
                        "priority",
                        "orderposition",
                        "typefrom",
                        "attContent",
                },
                "id=?",
                new String[]{"" + scheduleId}, null, null, null);
        // Stays null when the cursor is empty; if more than one row matched, each pass replaces it
        // and the last row wins.
        ScheduleInfo schedule = null;
        while (cursor.moveToNext()) {
            // The id is copied from the argument rather than read from the cursor; the where
            // clause makes the two values equal.
            int id = scheduleId;
            // Columns are looked up by name, so the order of the projection above does not affect
            // which value lands in which field.
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String lable = cursor.getString(cursor.getColumnIndex("lable"));
            int priority = cursor.getInt(cursor.getColumnIndex("priority"));
            long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
            long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
            long happenTime = cursor.getLong(cursor.getColumnIndex("happentime"));
            int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
            int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
            int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
            int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
            int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
            String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
            schedule = new ScheduleInfo();
            schedule.setId(id);
            schedule.setTitle(title);
            schedule.setContent(content);
            schedule.setLable(lable);
            schedule.setPriority(priority);
            schedule.setCreattime(creatTime);
            schedule.setRemindTime(remindTime);
            schedule.setHappentime(happenTime);
            schedule.setDonestate(donestate);
            schedule.setRemindState(remindState);
            schedule.setOrderposition(orderposition);
            schedule.setLableId(lableId);
            schedule.setTypefrom(typefrom);
            schedule.setAttContent(attContent);
        }
        // The cursor is closed before the database so its window is released first.
        cursor.close();
        db.close();
        return schedule;
    }

    /**
     * Returns schedules with the given done state, sorted by the column named in sort (descending)
     * and then by happentime descending.
     */
    public List<ScheduleInfo> getSchedulesByDoneStateSorted(int doneState, String sort) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ScheduleInfo> schedules = new ArrayList<ScheduleInfo>();
        // The sort string is inserted directly into the ORDER BY clause, so it must be a column
        // name; "priority" gives "priority desc,happentime desc".
        Cursor cursor = db.query("ScheduleTable",
                new String[]{"id",
                        "title",
                        "content",
                        "priority",
                        "remindtime",
                        "creattime",
                        "happentime",
                        "remindState",
                        "donestate",
                        "orderposition",
                        "lable",
                        "lableId",
                        "typefrom",
                        "attContent",
                },
                "donestate=?",
                new String[]{"" + doneState}, null, null, sort + " desc,"
                + "happentime desc");
        // Each row becomes a new ScheduleInfo added in cursor order, so the list keeps the SQL
        // ordering; no matches gives an empty list, never null.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String lable = cursor.getString(cursor.getColumnIndex("lable"));
            int priority = cursor.getInt(cursor.getColumnIndex("priority"));
            long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
            long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
            long happenTime = cursor.getLong(cursor.getColumnIndex("happentime"));
            int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
            int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
            int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
            int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
            int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
            String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
            ScheduleInfo schedule = new ScheduleInfo();
            schedule.setId(id);
            schedule.setTitle(title);
            schedule.setContent(content);
            schedule.setLable(lable);
            schedule.setPriority(priority);
            schedule.setCreattime(creatTime);
            schedule.setRemindTime(remindTime);
            schedule.setHappentime(happenTime);
            schedule.setDonestate(donestate);
            schedule.setRemindState(remindState);
            schedule.setOrderposition(orderposition);
            schedule.setLableId(lableId);
            schedule.setTypefrom(typefrom);
            schedule.setAttContent(attContent);
            schedules.add(schedule);
        }
        cursor.close();
        db.close();
        return schedules;
    }

    /**
     * Returns schedules with the given done state in manual order: smallest orderposition first,
     * and among equal positions the most recently created first.
     */
    public List<ScheduleInfo> getSchedulesByDoneStateOrderByPosition(int doneState) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ScheduleInfo> schedules = new ArrayList<ScheduleInfo>();
        Cursor cursor = db.query("ScheduleTable",
                new String[]{"id",
                        "title",
                        "content",
                        "priority",
                        "remindtime",
                        "creattime",
                        "happentime",
                        "remindState",
                        "donestate",
                        "orderposition",
                        "lable",
                        "lableId",
                        "typefrom",
                        "attContent",
                },
                "donestate=?",
                new String[]{"" + doneState}, null, null, "orderposition asc,"
                + "creattime desc");
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String lable = cursor.getString(cursor.getColumnIndex("lable"));
            int priority = cursor.getInt(cursor.getColumnIndex("priority"));
            long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
            long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
            long happenTime = cursor.getLong(cursor.getColumnIndex("happentime"));
            int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
            int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
            int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
            int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
            int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
            String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
            ScheduleInfo schedule = new ScheduleInfo();
            schedule.setId(id);
            schedule.setTitle(title);
            schedule.setContent(content);
            schedule.setLable(lable);
            schedule.setPriority(priority);
            schedule.setCreattime(creatTime);
            schedule.setRemindTime(remindTime);
            schedule.setHappentime(happenTime);
            schedule.setDonestate(donestate);
            schedule.setRemindState(remindState);
            schedule.setOrderposition(orderposition);
            schedule.setLableId(lableId);
            schedule.setTypefrom(typefrom);
            schedule.setAttContent(attContent);
            schedules.add(schedule);
        }
        cursor.close();
        db.close();
        return schedules;
    }

    /**
     * Returns schedules with the given done state, highest priority value first.
     */
    public List<ScheduleInfo> getSchedulesByDoneStateOrderByPriority(int doneState) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ScheduleInfo> schedules = new ArrayList<ScheduleInfo>();
        Cursor cursor = db.query("ScheduleTable",
                new String[]{"id",
                        "title",
                        "content",
                        "priority",
                        "remindtime",
                        "creattime",
                        "happentime",
                        "remindState",
                        "donestate",
                        "orderposition",
                        "lable",
                        "lableId",
                        "typefrom",
                        "attContent",
                },
                "donestate=?",
                new String[]{"" + doneState}, null, null, "priority desc");
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String lable = cursor.getString(cursor.getColumnIndex("lable"));
            int priority = cursor.getInt(cursor.getColumnIndex("priority"));
            long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
            long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
            long happenTime = cursor.getLong(cursor.getColumnIndex("happentime"));
            int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
            int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
            int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
            int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
            int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
            String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
            ScheduleInfo schedule = new ScheduleInfo();
            schedule.setId(id);
            schedule.setTitle(title);
            schedule.setContent(content);
            schedule.setLable(lable);
            schedule.setPriority(priority);
            schedule.setCreattime(creatTime);
            schedule.setRemindTime(remindTime);
            schedule.setHappentime(happenTime);
            schedule.setDonestate(donestate);
            schedule.setRemindState(remindState);
            schedule.setOrderposition(orderposition);
            schedule.setLableId(lableId);
            schedule.setTypefrom(typefrom);
            schedule.setAttContent(attContent);
            schedules.add(schedule);
        }
        cursor.close();
        db.close();
        return schedules;
    }

    /**
     * Returns schedules with the given done state, earliest happentime first, which is the reverse
     * of the order used by getSchedulesByLabelId.
     */
    public List<ScheduleInfo> getSchedulesByDoneStateOrderByHappenTime(int doneState) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ScheduleInfo> schedules = new ArrayList<ScheduleInfo>();
        Cursor cursor = db.query("ScheduleTable",
                new String[]{"id",
                        "title",
                        "content",
                        "priority",
                        "remindtime",
                        "creattime",
                        "happentime",
                        "remindState",
                        "donestate",
                        "orderposition",
                        "lable",
                        "lableId",
                        "typefrom",
                        "attContent",
                },
                "donestate=?",
                new String[]{"" + doneState}, null, null, "happentime asc");
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String lable = cursor.getString(cursor.getColumnIndex("lable"));
            int priority = cursor.getInt(cursor.getColumnIndex("priority"));
            long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
            long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
            long happenTime = cursor.getLong(cursor.getColumnIndex("happentime"));
            int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
            int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
            int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
            int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
            int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
            String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
            ScheduleInfo schedule = new ScheduleInfo();
            schedule.setId(id);
            schedule.setTitle(title);
            schedule.setContent(content);
            schedule.setLable(lable);
            schedule.setPriority(priority);
            schedule.setCreattime(creatTime);
            schedule.setRemindTime(remindTime);
            schedule.setHappentime(happenTime);
            schedule.setDonestate(donestate);
            schedule.setRemindState(remindState);
            schedule.setOrderposition(orderposition);
            schedule.setLableId(lableId);
            schedule.setTypefrom(typefrom);
            schedule.setAttContent(attContent);
            schedules.add(schedule);
        }
        cursor.close();
        db.close();
        return schedules;
    }

    /**
     * Changes only the donestate column of the row with the schedule's id and returns the number
     * of rows changed; the passed object itself is not modified.
     */
    public int updateDoneState(ScheduleInfo schedule, int doneState) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("donestate", doneState);
        int count = db.update("ScheduleTable", values, "id=?", new String[]{"" + schedule.getId()});
        db.close();
        return count;
    }

    /**
     * Changes only remindState for the schedule's id and returns the number of rows changed; the
     * object's own remindState is left as it was.
     */
    public int updateRemindState(ScheduleInfo schedule, int state) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("remindState", state);
        int count = db.update("ScheduleTable", values, "id=?", new String[]{"" + schedule.getId()});
        db.close();
        return count;
    }

    /**
     * Changes only priority for the schedule's id and returns the number of rows changed; the
     * object's own priority is left as it was.
     */
    public int updatePriority(ScheduleInfo schedule, int priority) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("priority", priority);
        int count = db.update("ScheduleTable", values, "id=?", new String[]{"" + schedule.getId()});
        db.close();
        return count;
    }

    /**
     * Inserts a label with the current time as its creation time and returns the new row id cast
     * to int, or -1 if SQLiteDatabase.insert fails. The label's own id is not written.
     */
    public int insertLabel(ScheduleLabelInfo label) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("labelname", label.getLabelName());
        values.put("creattime", System.currentTimeMillis());
        long rowid = db.insert("LabelTable", null, values);
        db.close();
        return (int) rowid;
    }

    /**
     * Removes a label and returns the number of label rows deleted; schedules that used it are
     * kept.
     */
    public int deleteLabel(ScheduleLabelInfo label) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        // Runs before the delete so that no schedule keeps the removed id; afterwards those
        // schedules have label id 0 and appear in the default group of getScheduleListWithLabels.
        values.put("lableId", 0);
        db.update("ScheduleTable", values, "lableId=?", new String[]{"" + label.getId()});
        // The two statements run one after the other without a transaction, so a failure between
        // them leaves the schedules already moved to 0.
        int count = db.delete("LabelTable", "id = ?", new String[]{"" + label.getId()});
        db.close();
        return count;
    }

    /**
     * Returns every label, oldest first by creation time; this order decides the order of the
     * groups in getScheduleListWithLabels.
     */
    public List<ScheduleLabelInfo> getAllLabels() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ScheduleLabelInfo> labels = new ArrayList<ScheduleLabelInfo>();
        Cursor cursor = db.query("LabelTable",
                new String[]{"id",
                        "labelname",
                        "creattime"
                },
                null,
                null, null, null,
                "creattime asc");
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String labelname = cursor.getString(cursor.getColumnIndex("labelname"));
            long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
            ScheduleLabelInfo label = new ScheduleLabelInfo();
            label.setId(id);
            label.setLabelName(labelname);
            label.setCreattime(creatTime);
            labels.add(label);
        }
        cursor.close();
        db.close();
        return labels;
    }

    /**
     * Looks up a label by exact name and returns it, or null when none matches.
     */
    public ScheduleLabelInfo getLabelByName(String labelname) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("LabelTable",
                new String[]{"id",
                        "labelname",
                        "creattime"
                },
                "labelname=?",
                new String[]{labelname},
                null, null, null);
        ScheduleLabelInfo label = null;
        // If several labels share the name, each row replaces the previous result and the last row
        // returned is kept.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            // Reassigns the parameter to the stored name, which equals the searched name because
            // of the where clause.
            labelname = cursor.getString(cursor.getColumnIndex("labelname"));
            long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
            label = new ScheduleLabelInfo();
            label.setId(id);
            label.setLabelName(labelname);
            label.setCreattime(creatTime);
        }
        cursor.close();
        db.close();
        return label;
    }

    /**
     * Same as getAllLabels but newest label first.
     */
    public List<ScheduleLabelInfo> getLabelsNewestFirst() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ScheduleLabelInfo> labels = new ArrayList<ScheduleLabelInfo>();
        Cursor cursor = db.query("LabelTable",
                new String[]{"id",
                        "labelname",
                        "creattime"
                },
                null,
                null, null, null,
                "creattime desc");
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String labelname = cursor.getString(cursor.getColumnIndex("labelname"));
            long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
            ScheduleLabelInfo labelInfo = new ScheduleLabelInfo();
            labelInfo.setId(id);
            labelInfo.setLabelName(labelname);
            labelInfo.setCreattime(creatTime);
            labels.add(labelInfo);
        }
        cursor.close();
        db.close();
        return labels;
    }

    /**
     * Returns the schedules of one label that are not done, latest happentime first.
     */
    public List<ScheduleInfo> getSchedulesByLabelId(int labelId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ScheduleInfo> schedules = new ArrayList<ScheduleInfo>();
        Cursor cursor = db.query("ScheduleTable",
                new String[]{"id",
                        "title",
                        "content",
                        "priority",
                        "remindtime",
                        "creattime",
                        "happentime",
                        "remindState",
                        "donestate",
                        "orderposition",
                        "lable",
                        "lableId",
                        "typefrom",
                        "attContent",
                },
                "lableId=? and donestate=?",
                new String[]{labelId + "", "0"}, null, null, "happentime desc");
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String lable = cursor.getString(cursor.getColumnIndex("lable"));
            int priority = cursor.getInt(cursor.getColumnIndex("priority"));
            long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
            long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
            long happenTime = cursor.getLong(cursor.getColumnIndex("happentime"));
            int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
            int donestate = cursor.getInt(cursor.getColumnIndex("donestate"));
            int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
            int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
            int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
            String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
            ScheduleInfo schedule = new ScheduleInfo();
            schedule.setId(id);
            schedule.setTitle(title);
            schedule.setContent(content);
            schedule.setLable(lable);
            schedule.setPriority(priority);
            schedule.setCreattime(creatTime);
            schedule.setRemindTime(remindTime);
            schedule.setHappentime(happenTime);
            schedule.setDonestate(donestate);
            schedule.setRemindState(remindState);
            schedule.setOrderposition(orderposition);
            schedule.setLableId(lableId);
            schedule.setTypefrom(typefrom);
            schedule.setAttContent(attContent);
            schedules.add(schedule);
        }
        cursor.close();
        db.close();
        return schedules;
    }

    /**
     * 获取按标签分组的日程列表，每组前有一个标题项，最后是已完成的日程。
     */
    public List<ScheduleInfo> getScheduleListWithLabels() {
        // Builds one group per label in getAllLabels order, then the group for label id 0, then
        // the done schedules. Each group is a header item with flag 1 and only a title, followed
        // by its rows. Example: labels A and B, where B has no open schedules, plus two open
        // schedules without a label and one done schedule, give header A, A's rows, header for the
        // default label, the two rows, header for done, the done row.
        List<ScheduleLabelInfo> labels = getAllLabels();
        List<ScheduleInfo> resultList = new ArrayList<ScheduleInfo>();
        // Each label runs its own query, so the database is opened and closed once per label.
        for (ScheduleLabelInfo label : labels) {
            ScheduleInfo scheduleInfo = new ScheduleInfo();
            scheduleInfo.setTitle(label.getLabelName());
            scheduleInfo.setFlag(1);
            List<ScheduleInfo> schedules = getSchedulesByLabelId(label.getId());
            // A group with no rows is left out together with its header, so a header never stands
            // alone.
            if (!ListUtil.isEmpty(schedules)) {
                resultList.add(scheduleInfo);
                resultList.addAll(schedules);
            }
        }
        ScheduleInfo scheduleInfo = new ScheduleInfo();
        scheduleInfo.setTitle(context.getResources().getString(R.string.schedule_default_label));
        scheduleInfo.setFlag(1);
        // Label id 0 collects undone schedules that were never labelled or whose label was deleted
        // by deleteLabel.
        List<ScheduleInfo> schedules = getSchedulesByLabelId(0);
        if (!ListUtil.isEmpty(schedules)) {
            resultList.add(scheduleInfo);
            resultList.addAll(schedules);
        }

        ScheduleInfo doneHeader = new ScheduleInfo();
        doneHeader.setTitle(context.getResources().getString(R.string.schedule_has_done));
        doneHeader.setFlag(1);
        // Done schedules are gathered from all labels and ordered by happentime descending.
        List<ScheduleInfo> doneSchedules = getSchedulesByDoneStateSorted(1, "happentime");
        if (!ListUtil.isEmpty(doneSchedules)) {
            resultList.add(doneHeader);
            resultList.addAll(doneSchedules);
        }
        return resultList;
    }

    /**
     * 获取逾期未完成的日程条数
     */
    public int countOverdueUndoneSchedules() {
        // Counts schedules that have a happentime set (greater than 0), whose happentime is before
        // now and that are not done (donestate 0).
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("ScheduleTable",
                new String[]{"happentime",
                        "donestate",
                },
                "happentime>? and "
                        + "happentime<? and "
                        + "donestate=?",
                new String[]{"0", System.currentTimeMillis() + "", "0"}, null, null, null);
        // The count comes from the cursor's row count rather than a COUNT query, so the matching
        // rows are fetched only to be counted.
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }


}
