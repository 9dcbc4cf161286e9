/*
 * Turns a millisecond timestamp into the fixed date-time text that memos display, using the
 * device's default time zone.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /** The date and time a memo shows, e.g. 2024-05-01 14:30. */
    public static String formatDateTime(Context context, long time) {
        // A new formatter is made on each call so that SimpleDateFormat, which is not thread-safe,
        // is never shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
