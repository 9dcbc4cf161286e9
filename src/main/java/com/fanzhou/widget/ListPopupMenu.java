/*
 * A popup window showing a plain white ListView of strings, with a listener for the chosen text.
 * setup must run before show, because it installs the content view and sets the width, height,
 * focus and background. A click on a row looks up the string at that position in the list passed
 * to setup and hands it to the listener, if one is set. show places the popup under the anchor
 * with no offset.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A drop-down menu of text items under an anchor view.
 */
public class ListPopupMenu extends PopupWindow {

    public interface OnItemSelectListener {
        void onItemSelect(String item);
    }

    private OnItemSelectListener onItemSelectListener;

    public void setup(Context context, final List<String> items) {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at click time, so it may be set before or after setup.
                if (onItemSelectListener != null) {
                    onItemSelectListener.onItemSelect(items.get(position));
                }
            }
        });
        setContentView(listView);
        // A width of 160 dp converted to pixels, e.g. 320 px at density 2.0.
        setWidth((int) (160 * context.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, together with a non-null background drawable, lets a
        // tap outside the popup or the back key dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(View anchor, int gravity) {
        showAsDropDown(anchor, 0, 0, gravity);
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }
}
