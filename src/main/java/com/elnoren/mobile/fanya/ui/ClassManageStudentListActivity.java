/*
 * Hosts ClassManageStudentListFragment full screen, passing the intent's extras on as its
 * arguments, and lets it handle back presses and the results of requests started from the
 * activity.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.AppBaseActivity;

/**
 * A class group's student list. Its caller passes the extras class, course, group and
 * classInfo, which the list fragment reads as its arguments.
 */
public class ClassManageStudentListActivity extends AppBaseActivity {

    private ClassManageStudentListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore the fragment manager re-adds the fragment itself, so it is looked up in the
        // content container rather than created again, which would stack a second copy.
        if (savedInstanceState == null) {
            fragment = ClassManageStudentListFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        } else {
            fragment = (ClassManageStudentListFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it handled the back press itself; only otherwise does the
        // activity close.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * super routes the results of requests the fragment started itself (their requestCode
     * carries the fragment's index in the upper 16 bits); those it started through this
     * activity are handed on here, so each result reaches it once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
