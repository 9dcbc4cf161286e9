/*
 * Serves as the base for AsyncTasks that accept an AsyncTaskListener; each subclass decides how it
 * keeps the listener and when it calls it.
 */
package com.fanzhou.task;

import android.os.AsyncTask;

/**
 * An AsyncTask that reports to an AsyncTaskListener.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public abstract void setListener(AsyncTaskListener listener);
}
