package com.elnoren.mobile.app;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens.
 */
public class AppBaseActivity extends FragmentActivity {
}
