/*
 * Lets the user pick a date, a time and a remind switch for a memo, then hands them to a
 * RemindTimeListener when OK is tapped. The constructor fills the pickers from the memo's
 * happentime, or from the current moment when it is 0, and sets the checkbox from remindState.
 * onClick rebuilds one timestamp from the pickers, reports it and dismisses. Call setListener
 * before OK is tapped, or the choice is dropped and only the dismiss happens.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.elnoren.mobile.R;

import java.util.Calendar;

/**
 * Picks a memo's date and time, and whether to be reminded then. Starts at the memo's time, or
 * now when it has none.
 */
public class RemindTimeDialog extends Dialog implements View.OnClickListener {

    public interface RemindTimeListener {
        /** time: the memo's time; state: remind on; remindTime: when to remind, 0 when off. */
        void onRemindTimeSet(long time, boolean state, long remindTime);
    }

    private RemindTimeListener listener;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private CheckBox remindState;

    public RemindTimeDialog(Context context, ScheduleInfo schedule) {
        super(context);
        setTitle(R.string.schedule_remind_time_title);
        setContentView(R.layout.dialog_schedule_remind_time);
        datePicker = findViewById(R.id.remind_date);
        timePicker = findViewById(R.id.remind_time);
        remindState = findViewById(R.id.remind_state);
        Calendar calendar = Calendar.getInstance();
        // A happentime of 0 means no time is set, so the calendar keeps the current moment rather
        // than showing the epoch.
        if (schedule.getHappentime() != 0) {
            calendar.setTimeInMillis(schedule.getHappentime());
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Hours are shown 0–23, the same range that HOUR_OF_DAY and getCurrentHour use.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        remindState.setChecked(schedule.getRemindState() == 1);
        findViewById(R.id.remind_ok).setOnClickListener(this);
    }

    public void setListener(RemindTimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are set to 0 here and milliseconds on the next line, because
        // Calendar.getInstance() starts at the current moment. Without this, a pick of 14:30 would
        // be stored as, for example, 14:30:27.512 instead of 14:30:00.000.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        boolean state = remindState.isChecked();
        if (listener != null) {
            // With reminding off the remind time goes out as 0. With it on, the remind time equals
            // the memo's time, so the reminder falls at the memo itself.
            listener.onRemindTimeSet(time, state, state ? time : 0);
        }
        dismiss();
    }
}
