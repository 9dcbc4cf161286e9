/*
 * Wraps AlertDialog so its message and its positive and negative buttons can be set from literal
 * text or from string resource ids. The resource overloads look the string up through the dialog's
 * context and pass it to the text versions, which return the dialog so button calls can be
 * chained.
 */
package com.elnoren.core.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with an OK and a cancel button. A null listener just dismisses the dialog.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Returns nothing, unlike the button setters, so it cannot sit inside a chain.
     */
    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public ConfirmDialog setPositiveButton(String text, OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }

    public ConfirmDialog setPositiveButton(int resId, OnClickListener listener) {
        return setPositiveButton(getContext().getString(resId), listener);
    }

    public ConfirmDialog setNegativeButton(String text, OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
        return this;
    }

    public ConfirmDialog setNegativeButton(int resId, OnClickListener listener) {
        return setNegativeButton(getContext().getString(resId), listener);
    }
}
