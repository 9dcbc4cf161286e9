/*
 * Shows a keyword box above ClassManageStudentListFragment, which is built from this activity's
 * extras and placed in R.id.container. On a fresh start the fragment is added. After recreation
 * the restored fragment is looked up instead, so there is only ever one. The search button trims
 * the keyword and URL-encodes it as UTF-8 before passing it to the fragment's loadStudentList.
 * Back presses go to the fragment first.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Searches a group's (or with searchMore a class's) students by name: a keyword box above the
 * student list fragment in search mode.
 */
public class ClassManageSearchActivity extends AppBaseActivity {

    private ClassManageStudentListFragment fragment;
    private EditText keywordView;

    public static void startForResult(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, ClassManageSearchActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manage_search);
        // A saved state means the fragment manager has already restored the fragment; adding
        // another would stack a second copy.
        if (savedInstanceState == null) {
            fragment = ClassManageStudentListFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            fragment = (ClassManageStudentListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.container);
        }
        keywordView = findViewById(R.id.etKeyword);
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        try {
            // URLEncoder turns spaces into "+", e.g. "li ming" becomes "li+ming"; an empty box
            // sends an empty keyword.
            fragment.loadStudentList(URLEncoder.encode(keywordView.getText().toString().trim(),
                    "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only logs.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the fragment reports it did not handle the press.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
