/*
 * Submits one approval request off the main thread and reports whether it succeeded. The request
 * address comes from ApprovalApi.getApprovalUrl using the stored url, token, bizId and bizType.
 * doInBackground hands off to request, and onPostExecute passes the boolean result to
 * notifyResult, which calls back on the main thread. The setters change fields that request reads
 * only when the background work runs.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.os.AsyncTask;

import com.fanzhou.util.HttpUtils;
import com.fanzhou.util.StringUtil;

import org.json.JSONObject;

public class ApprovalSubmitTask extends AsyncTask<String, Integer, Boolean> {
    private int bizId;
    private int bizType;
    private String url;
    private String token;
    private ApprovalCallback listener;
    public ApprovalSubmitTask(ApprovalCallback listener, String url, String token,int bizId,int bizType) {
        this.listener = listener;
        this.url = url;
        this.token = token;
        this.bizId = bizId;
        this.bizType = bizType;
    }

    public void setListener(ApprovalCallback listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBizId(int bizId) {
        this.bizId = bizId;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    /**
     * The varargs params are accepted but not read. An empty response, a body that is not JSON, or
     * a "success" value that is false or not a boolean all leave the result false.
     */
    protected Boolean request(String... params) {
        String post = HttpUtils.request(ApprovalApi.getApprovalUrl(url, token,bizId,bizType));
        boolean success = false;
        if (!StringUtil.isEmpty(post)) {
            try {
                JSONObject obj = new JSONObject(post);
                // A missing "success" flag counts as success
                if (!obj.has("success") || obj.getBoolean("success")) {
                    success = true;
                }
            } catch (Exception e) {

            }
        }

        return success;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return request(params);
    }

    /**
     * With a null listener nothing is reported. Failures always pass an empty message.
     */
    protected void notifyResult(Boolean result) {
        if (result && null != listener) {
            listener.onSuccess();
        } else if (null != listener && !result) {
            listener.onFailure("");
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }
}
