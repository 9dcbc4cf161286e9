/*
 * Receives a task's start, progress and result, with progress and result passed as untyped
 * Objects, so a listener casts them to whatever the task sends.
 */
package com.fanzhou.task;

/**
 * Hears a task's start, its progress and its result.
 */
public interface AsyncTaskListener {

    void onPreExecute();

    void onUpdateProgress(Object progress);

    void onPostExecute(Object result);
}
