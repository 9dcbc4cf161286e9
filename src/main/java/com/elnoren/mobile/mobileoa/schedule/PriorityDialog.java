/*
 * Shows three priority choices, maps the tapped view to 0, 1 or 2 for the listener, then closes.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.elnoren.mobile.R;

/**
 * Picks a memo's priority: 0 none, 1 middle, 2 high.
 */
public class PriorityDialog extends Dialog implements View.OnClickListener {

    public interface PrioritySelectListener {
        void onPrioritySelected(int result);
    }

    private PrioritySelectListener listener;

    public PriorityDialog(Context context) {
        super(context);
        setTitle(R.string.schedule_priority_title);
        setContentView(R.layout.dialog_schedule_priority);
        findViewById(R.id.priority_no).setOnClickListener(this);
        findViewById(R.id.priority_mid).setOnClickListener(this);
        findViewById(R.id.priority_high).setOnClickListener(this);
    }

    public void setListener(PrioritySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only high and middle are tested, so priority_no, or any other view, gives 0.
        int result = id == R.id.priority_high ? 2 : (id == R.id.priority_mid ? 1 : 0);
        if (listener != null) {
            listener.onPrioritySelected(result);
        }
        // Closes after every tap, even with no listener set.
        dismiss();
    }
}
