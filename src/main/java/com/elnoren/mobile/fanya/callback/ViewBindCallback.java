/*
 * Callback an adapter calls with each view as it binds it.
 */
package com.elnoren.mobile.fanya.callback;

import android.view.View;

/**
 * Told of each view an adapter binds.
 */
public interface ViewBindCallback {
    void onViewBind(View view);
}
