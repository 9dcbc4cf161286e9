/*
 * Lists memo labels as rows and reports the tapped one. show rebuilds the rows from ScheduleDao
 * each time and marks the row whose id equals selectedLabelId, so setSelectedLabelId must come
 * before show. Typing a name and tapping add stores a label through the DAO and rebuilds the rows.
 * The dialog then stays open and selects nothing until a row is tapped.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Picks a memo's label: "no label" (id 0), then the labels ScheduleDao holds, oldest first. A
 * name typed below is added as a new label to the list.
 */
public class LabelDialog extends Dialog {

    public interface LabelSelectListener {
        /** id 0 and a null label mean no label. */
        void onLabelSelected(int id, String label);
    }

    private LabelSelectListener listener;
    private int selectedLabelId;
    private LinearLayout labelList;
    private EditText newNameEdit;

    public LabelDialog(Context context) {
        super(context);
        setTitle(R.string.schedule_label_title);
        setContentView(R.layout.dialog_schedule_label);
        labelList = findViewById(R.id.label_list);
        newNameEdit = findViewById(R.id.label_new_name);
        findViewById(R.id.label_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLabel();
            }
        });
    }

    public void setSelectedLabelId(int selectedLabelId) {
        this.selectedLabelId = selectedLabelId;
    }

    public void setListener(LabelSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Rebuilt on every show, so labels added since the last show and the current selection
        // both appear.
        bindLabels();
        super.show();
    }

    private void bindLabels() {
        // Cleared first so that rebuilding after an add doesn't repeat rows.
        labelList.removeAllViews();
        addRow(0, getContext().getString(R.string.schedule_label_none));
        for (ScheduleLabelInfo label : ScheduleDao.getInstance(getContext()).getAllLabels()) {
            addRow(label.getId(), label.getLabelName());
        }
    }

    private void addRow(final int id, final String name) {
        TextView row = new TextView(getContext());
        row.setText(name);
        // Padding is in raw pixels, not dp.
        row.setPadding(24, 24, 24, 24);
        // With the default selectedLabelId of 0, the no-label row is the checked one.
        row.setCompoundDrawablesWithIntrinsicBounds(id == selectedLabelId
                ? R.drawable.schedule_lab_icon_checked : R.drawable.schedule_lab_icon_normal, 0, 0, 0);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLabelSelected(id, id == 0 ? null : name);
                }
                // The listener hears first, then the dialog closes whether or not a listener is
                // set.
                dismiss();
            }
        });
        labelList.addView(row);
    }

    private void addLabel() {
        String name = newNameEdit.getText().toString().trim();
        // A blank or all-space name is ignored.
        if (name.length() == 0) {
            return;
        }
        ScheduleLabelInfo label = new ScheduleLabelInfo();
        label.setLabelName(name);
        // The label is stored with only its name set; the rebuild below reads it back from the DAO
        // along with the rest.
        ScheduleDao.getInstance(getContext()).insertLabel(label);
        newNameEdit.setText("");
        bindLabels();
    }
}
