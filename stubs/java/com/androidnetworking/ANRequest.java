package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Fast Android Networking's request and its builders: the request runs on its own
 * thread and the listener is called on the main thread, as in the library.
 */
public class ANRequest {
    private final String method;
    private final String url;
    private final StringBuilder body = new StringBuilder();

    ANRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public ANRequest setTag(Object tag) {
        return this;
    }

    public ANRequest setPriority(Priority priority) {
        return this;
    }

    public ANRequest addBodyParameter(String key, String value) {
        try {
            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public ANRequest build() {
        return this;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                if (method.equals("POST")) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
                    in.close();
                }
                String reply = text.toString("UTF-8");
                if (code >= 400) {
                    mainHandler.post(() -> listener.onError(new ANError(code, reply, "responseFromServerError")));
                    return;
                }
                JSONObject json = new JSONObject(reply);
                mainHandler.post(() -> listener.onResponse(json));
            } catch (Exception e) {
                mainHandler.post(() -> listener.onError(new ANError(0, e.toString(), "connectionError")));
            }
        }).start();
    }
}
