/*
 * Fills the whole screen with a new WebView, takes the screen title from the "title" extra and
 * loads the address in the "url" extra, as PageLauncher packs them.
 */
package com.elnoren.fanya.aphone;

import android.os.Bundle;
import android.webkit.WebView;

import com.elnoren.mobile.app.AppBaseActivity;

/**
 * Shows the page at the "url" extra.
 */
public class WebPageActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
