/*
 * Runs an HTTP request on a new thread for each call and delivers the reply as a JSONObject back
 * on the activity's UI thread. doGet and doPost only pick the mode for request: a null body means
 * GET, and doPost turns a null body into an empty string so it still posts. request starts a
 * thread that calls send. send blocks on the network, then returns the whole reply as UTF-8 text
 * or throws for any status but 200. The parse into JSONObject happens on that same thread, so a
 * reply that is not JSON takes the same error path as a network failure. No state is shared
 * between calls.
 */
package com.soldevel.passport.xdsdk.httpUrlConnectionUtil;

import android.app.Activity;

import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * GET and form POST requests on a background thread. The reply, parsed as a JSON object, goes to
 * listener.onFinish; a failed request or a reply that is not JSON goes to listener.onError. Both are
 * called on the activity's UI thread.
 */
public class HttpUrlConnectioHelper {

    private static final String TAG = "SDK HttpUrlConnectioHelper";
    /**
     * Milliseconds, used for both the connect and the read timeout, so a stalled server fails a
     * request after about 15 s in either phase.
     */
    private static final int TIMEOUT = 15000;

    public static void doGet(Activity activity, String url, HttpCallbackModelListener listener) {
        request(activity, url, null, listener);
    }

    public static void doPost(Activity activity, String url, String body, HttpCallbackModelListener listener) {
        // Mapping null to "" keeps a doPost call a POST, because request treats only a null body
        // as GET.
        request(activity, url, body == null ? "" : body, listener);
    }

    /**
     * body null: GET; else POST with body as application/x-www-form-urlencoded.
     */
    private static void request(final Activity activity, final String url, final String body,
                                final HttpCallbackModelListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing runs on the worker thread, so a JSONException (for example from an
                    // HTML page sent with status 200) is caught below just like an IOException,
                    // and the listener gets one callback either way.
                    final JSONObject json = new JSONObject(send(url, body));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(json);
                        }
                    });
                } catch (final Exception e) {
                    // The method name comes from the same null test that send uses; a 500 reply
                    // logs "POST <url> failed: java.io.IOException: HTTP 500 from <url>".
                    LogUtil.e(TAG, (body == null ? "GET " : "POST ") + url + " failed: " + e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }, "HttpUrlConnectioHelper").start();
    }

    private static String send(String url, String body) throws IOException {
        // The outer finally disconnects conn whatever happens after this point, including a throw
        // from the setters or while the body is written.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                // The body is encoded once, so the byte count given to setFixedLengthStreamingMode
                // matches what is written; "é" counts as 2 bytes, not 1 char.
                byte[] bytes = body.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends a Content-Length header and streams the body
                // without buffering it, so exactly bytes.length bytes must be written.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }
            // getResponseCode sends the request if it has not gone out yet, then blocks until the
            // status line arrives or the read timeout expires.
            int code = conn.getResponseCode();
            // Only 200 counts as success; any other code, 201 and 204 included, becomes an
            // IOException that carries the code and the url.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                // The reply is copied 4096 bytes at a time and decoded as UTF-8 only at the end,
                // so a multi-byte character split across two reads still decodes correctly.
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    text.write(buffer, 0, n);
                }
                return text.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
