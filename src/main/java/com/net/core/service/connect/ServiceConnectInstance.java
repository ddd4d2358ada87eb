/*
 * Turns a URL and optional form fields into one asynchronous OkHttp call and reduces its reply to
 * text or a failure. fetchValueWithURL passes the URL through redirect, chooses GET or POST
 * depending on whether params is null, and enqueues the call. OkHttp then calls the inner bridge
 * on its own thread, and the bridge delivers exactly one result to the caller's Callback.
 */
package com.net.core.service.connect;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The network SDK's request service: sends a GET (no params) or a form POST (params) through
 * OkHttp and hands the reply body to the caller's Callback.
 */
public class ServiceConnectInstance {
    /**
     * Optional system property "scheme://host[:port]": when set, requests go to that server with
     * the path and query of the URL they were given; when unset, URLs are used as written.
     */
    public static final String HOST_PROPERTY = "net.core.host";

    private static ServiceConnectInstance instance;

    /**
     * One client serves every request, so OkHttp's connection pool and dispatcher are shared.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * One client for the process; the context is not needed by it.
     */
    public static synchronized ServiceConnectInstance getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceConnectInstance();
        }
        return instance;
    }

    public void fetchValueWithURL(final Callback callback, String url, HashMap<String, String> params) {
        Request.Builder request = new Request.Builder().url(redirect(url));
        // A null map sends a GET; an empty map still sends a POST, with an empty form.
        if (params != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty field.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            request.post(form.build());
        }
        client.newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                // try-with-resources closes the body on every path, including the throw for a
                // non-2xx status.
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        // A 404, for example, reaches onFailure as an IOException reading "HTTP
                        // 404".
                        throw new IOException("HTTP " + response.code());
                    }
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    callback.onFailure(call, e);
                    return;
                }
                // This call sits outside the try, so an IOException thrown by the caller's
                // onResponse goes to OkHttp and is not reported a second time through onFailure.
                callback.onResponse(call, body);
            }
        });
    }

    public static String redirect(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.isEmpty()) {
            return url;
        }
        HttpUrl to = HttpUrl.get(host);
        // Only scheme, host and port come from the property; path, query and fragment stay as
        // given. A property with no port gets its scheme's default, such as 80 for http. A
        // malformed property or URL makes HttpUrl.get throw IllegalArgumentException.
        return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }
}
