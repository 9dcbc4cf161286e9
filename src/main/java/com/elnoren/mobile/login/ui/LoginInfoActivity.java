/*
 * Fetches one person's info through a DataLoader and shows the name. onCreate builds the request
 * URL from the "puid" extra. The loader parses the answer into a User on its background thread,
 * and onLoadFinished, back on the main thread, shows either the name or a toast with the server's
 * message.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.TextView;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.login.User;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtil;

/**
 * Shows the person "puid", as the server has it.
 */
public class LoginInfoActivity extends AppBaseActivity {

    private TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_info);
        nameView = findViewById(R.id.tvName);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getPersonInfoUrl(getIntent().getStringExtra("puid")));
        // initLoader reuses a loader that survived a configuration change, so a rotation shows its
        // result again without a new request.
        getSupportLoaderManager().initLoader(0, args, new LoaderManager.LoaderCallbacks<Result>() {

            @NonNull
            @Override
            public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
                DataLoader loader = new DataLoader(LoginInfoActivity.this, args);
                loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                    @Override
                    public void onCompleteInBackground(Context context, int loaderId,
                            Result result) {
                        // Runs off the main thread and sets the parsed User as the result's data,
                        // which onLoadFinished casts back.
                        DataParser.parseObject(context, result, User.class);
                    }
                });
                return loader;
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
                // Status 1 is success; any other status leaves the name blank and shows the
                // message.
                if (result.getStatus() == 1) {
                    nameView.setText(((User) result.getData()).getName());
                } else {
                    ToastUtil.showToast(LoginInfoActivity.this, result.getMessage());
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Result> loader) {
            }
        });
    }
}
