/*
 * Runs the HTTP calls. The three public methods differ only in the method, whether the WebView's
 * cookie for the target URL is sent, and an optional body. Each call gets its own unpooled thread.
 * The result is posted to the main looper and goes to whichever NetworkCallback the shared
 * CustomCallBack holds when the post runs. So that callback must be set before any request
 * completes.
 */
package com.application.yongbao.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import com.application.yongbao.object.ApiResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each request on its own thread, redirects not followed, and hands its ApiResult to the
 * NetworkCallback on the main thread: code -1 when no answer came, body null unless a JSON object.
 */
public class NetworkManager {
    private final CustomCallBack mCustomCallBack;
    /**
     * Bound to the main looper, so every callback runs on the UI thread, whichever worker
     * finished.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public NetworkManager(CustomCallBack customCallBack) {
        this.mCustomCallBack = customCallBack;
    }

    public void getRestful(String apiName, URL url) {
        request(apiName, url, "GET", null, false, null);
    }

    public void postRestfulWithHeader(String apiName, URL url, Context context) {
        // No body is given, so no output stream is opened and the POST carries no content.
        request(apiName, url, "POST", getCookie(url), false, null);
    }

    public void postRestfulWithDataHeader(String apiName, URL url, boolean isJson, String data, Context context) {
        request(apiName, url, "POST", getCookie(url), isJson, data);
    }

    // The app's session is the one its WebView holds for that server.
    private String getCookie(URL url) {
        return CookieManager.getInstance().getCookie(url.toString());
    }

    private void request(String apiName, URL url, String method, String cookie, boolean isJson, String data) {
        new Thread(() -> {
            long start = System.currentTimeMillis();
            int responseCode = -1;
            JSONObject jsonObj = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // A domain answering 302 therefore reports 302 itself rather than the target's
                // code, and its empty body leaves jsonObj null.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod(method);
                if (cookie != null) {
                    connection.setRequestProperty("Cookie", cookie);
                }
                if (isJson) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                }
                if (data != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(data.getBytes(StandardCharsets.UTF_8));
                    }
                }
                // getResponseCode blocks until the headers arrive. For codes of 400 and up,
                // getInputStream throws IOException, so responseCode keeps the real code while
                // jsonObj stays null.
                responseCode = connection.getResponseCode();
                try (InputStream in = connection.getInputStream()) {
                    jsonObj = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (IOException | JSONException e) {
                // The code stays -1 without an answer, the body null without a JSON object.
            }
            // The time runs from thread start to the end, failures included; a refused connection
            // still gives a small elapsed value.
            ApiResult apiResult = new ApiResult(apiName, responseCode, url.toString(), String.valueOf(System.currentTimeMillis() - start), jsonObj);
            mMainHandler.post(() -> mCustomCallBack.getNetworkCallback().onNetworkResult(apiResult));
        }).start();
    }
}
