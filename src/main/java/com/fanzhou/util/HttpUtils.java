/*
 * Makes blocking HTTP calls with the Apache client. request builds a fresh client on each call
 * with fixed timeouts and a fixed user agent, sends a GET or, when there is an entity, a POST, and
 * returns the body text or null. Any exception or non-200 status becomes null, which DataParser
 * reads as a failed request. isNetworkUnavailable is a separate connectivity check.
 */
package com.fanzhou.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) mobile";

    /**
     * GETs the url and returns the body, or null when the request fails or the status is not 200.
     */
    public static String request(String url) {
        return request(url, null);
    }

    /**
     * POSTs entity when it is not null, else GETs; the body, or null on failure.
     */
    public static String request(String url, HttpEntity entity) {
        // A new client is made for each call and shut down in finally, so no connections are
        // pooled between requests.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // Allows 18 s to connect and 30 s of socket inactivity before a read times out.
        HttpConnectionParams.setConnectionTimeout(params, 18000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpProtocolParams.setUserAgent(params, USER_AGENT);
        HttpRequestBase request;
        try {
            if (entity != null) {
                HttpPost post = new HttpPost(url);
                // Only POSTs get the Accept-Charset header; GETs go out without it.
                prepareRequest(post);
                post.setEntity(entity);
                request = post;
            } else {
                request = new HttpGet(url);
            }
            HttpResponse response = client.execute(request);
            // Other 2xx codes, such as 201 or 204, also count as failure.
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            // UTF-8 is used only when the response declares no charset; a declared charset takes
            // precedence.
            return EntityUtils.toString(response.getEntity(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, the early non-200 return included, and releases the connection.
            client.getConnectionManager().shutdown();
        }
    }

    public static void prepareRequest(HttpPost post) {
        post.setHeader("Accept-Charset", "utf-8");
    }

    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Returns true when there is no active network or the active one is not connected.
        return info == null || !info.isConnected();
    }
}
