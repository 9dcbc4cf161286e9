/*
 * Loads with the support library's AsyncTaskLoader, making one HTTP request per load and returning
 * its Result. onStartLoading always forces a new load, so every start repeats the request instead
 * of reusing an earlier result. Set the listener before loading starts if the reply is to be
 * parsed in the background; without one, the Result carries only rawData.
 */
package com.fanzhou.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.loader.Result;
import com.fanzhou.util.HttpUtils;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Requests args' "apiUrl" on a background thread: a POST of the entity when there is one, else a
 * GET. The Result holds the raw reply; the OnCompleteListener parses it on that same thread
 * before the result is delivered.
 */
public class DataLoader extends AsyncTaskLoader<Result> {

    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, int loaderId, Result result);
    }

    private Bundle args;
    private MultipartEntity entity;
    private OnCompleteListener onCompleteListener;

    public DataLoader(Context context, Bundle args) {
        this(context, args, null);
    }

    public DataLoader(Context context, Bundle args, MultipartEntity entity) {
        super(context);
        this.args = args;
        this.entity = entity;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start runs the request again.
        forceLoad();
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        // args must not be null; its apiUrl becomes the request url.
        result.setRawData(HttpUtils.request(args.getString("apiUrl"), entity));
        if (onCompleteListener != null) {
            // getId is the loader id given by the manager, which lets one listener tell several
            // loaders apart. The listener changes result in place before it is returned and
            // delivered.
            onCompleteListener.onCompleteInBackground(getContext(), getId(), result);
        }
        return result;
    }
}
