/*
 * Builds one form-encoded POST, runs it on a shared pool of daemon threads, and posts the outcome
 * to a ZTDefaultAsynCallback on the main looper. Callers chain url and addParams, then call
 * enqueue once. The params are read only when the worker runs, so they must be complete before
 * enqueue. The URL goes through ZTHttpService.resolve on the worker just before connecting, so the
 * server setting in force at send time applies.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import android.os.Handler;
import android.os.Looper;

import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A form POST, sent off the main thread; its callback runs on the main thread. */
public class ZTPostBuilder {
    /**
     * The cached pool creates threads as needed and reuses idle ones; daemon threads do not keep
     * the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ZTHttpService");
        t.setDaemon(true);
        return t;
    });
    /**
     * Insertion order is kept, so fields are sent in the order they were added; a repeated key
     * keeps its first position but takes the later value.
     */
    private final RequestParams params = new RequestParams();
    private String url;

    public ZTPostBuilder url(String url) {
        this.url = url;
        return this;
    }

    public ZTPostBuilder addParams(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    /**
     * The callback always receives a ZTHttpBaseBean, whatever T the caller declared.
     */
    @SuppressWarnings("unchecked")
    public <T> void enqueue(final ZTDefaultAsynCallback<T> callback) {
        // Bound to the main looper, so results reach the main thread whichever thread called
        // enqueue.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        // A null value is sent as empty; for example {"a":"x y","b":null} becomes
                        // a=x+y&b=.
                        form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(ZTHttpService.resolve(url)).openConnection();
                    // Connect and read each time out after 10 seconds; a timeout throws and ends
                    // in onNetFailure.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // getResponseCode completes the request and reads the status line.
                    final int status = conn.getResponseCode();
                    // For statuses of 400 and above the body comes from the error stream, which
                    // may be null, so the body is left empty.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            body.write(buf, 0, n);
                        }
                        in.close();
                    }
                    conn.disconnect();
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    final String text = body.toString("UTF-8");
                    main.post(new Runnable() {
                        public void run() {
                            // Any status from 300 up goes to onServerFailure with the raw body;
                            // only lower statuses build a bean.
                            if (status >= 300) {
                                callback.onServerFailure(status, text);
                                return;
                            }
                            ZTHttpBaseBean bean = new ZTHttpBaseBean();
                            bean.rawResponse = text;
                            try {
                                // optInt gives 0 when there is no "code"; for example {"code":5}
                                // sets 5, and a body that is not JSON lands in the catch.
                                bean.errorCode = new JSONObject(text).optInt("code");
                            } catch (Exception e) {
                                bean.errorCode = 0;
                            }
                            callback.onSuccess((T) bean);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception before a reply is in hand (bad URL, connect, timeout, I/O)
                    // goes to onNetFailure on the main thread. Exceptions thrown inside the
                    // callbacks posted above are not caught here.
                    main.post(new Runnable() {
                        public void run() {
                            callback.onNetFailure(e);
                        }
                    });
                }
            }
        });
    }
}
