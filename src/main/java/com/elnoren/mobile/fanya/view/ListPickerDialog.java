/*
 * Wraps a NumberPicker in an AlertDialog. setItems fills the wheel, setSelection and
 * setVisibleItemCount adjust it, and the buttons report the picked index and its text, or a
 * cancel, to OnPickListener. setItems must run before OK can be pressed, because OK reads the item
 * list.
 */
package com.elnoren.mobile.fanya.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Picks one of a list of texts on a wheel, with OK and cancel.
 */
public class ListPickerDialog extends AlertDialog {

    public interface OnPickListener {
        void onCancel();

        void onPick(int index, String item);
    }

    private NumberPicker picker;
    private List<String> items;
    private OnPickListener onPickListener;

    public ListPickerDialog(Context context) {
        super(context);
        picker = new NumberPicker(context);
        // Keeps the picker's inner text field from taking focus, so values can't be typed over and
        // no keyboard opens.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(picker);
        setView(frame);
        // Without a listener, both buttons only close the dialog.
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onPickListener != null) {
                    int index = picker.getValue();
                    onPickListener.onPick(index, items.get(index));
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onPickListener != null) {
                    onPickListener.onCancel();
                }
            }
        });
    }

    /**
     * The wheel draws three items in its height; this sets that height to count rows of 48dp.
     */
    public void setVisibleItemCount(int count) {
        // Example: count 5 at density 2 gives rows of 96 px and a wheel 480 px tall, as wide as
        // the frame.
        int rowHeight = (int) (48 * getContext().getResources().getDisplayMetrics().density);
        picker.setLayoutParams(new FrameLayout.LayoutParams(-1, count * rowHeight));
    }

    public void setItems(List<String> items) {
        this.items = items;
        // Displayed values are cleared first so an earlier, shorter array is not read against the
        // new range. An empty list sets a maximum of -1, which NumberPicker rejects.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setDisplayedValues(items.toArray(new String[0]));
    }

    public void setSelection(int index) {
        picker.setValue(index);
    }

    public void setOnPickListener(OnPickListener onPickListener) {
        this.onPickListener = onPickListener;
    }

    public void showPicker() {
        show();
    }
}
