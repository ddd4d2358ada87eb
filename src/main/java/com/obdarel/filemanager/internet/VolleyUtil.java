/*
 * Wraps a Volley GET for text. getStringData rewrites the url through
 * ServiceConnectInstance.redirect, builds a StringRequest whose two Volley callbacks forward to
 * the caller's VolleyResponseListener, and puts the request on the queue that
 * FileManagerApplication owns.
 */
package com.obdarel.filemanager.internet;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.net.core.service.connect.ServiceConnectInstance;
import com.obdarel.filemanager.FileManagerApplication;

/**
 * Volley requests through the application's request queue.
 */
public class VolleyUtil {

    /**
     * GETs the url as text. The net.core.host setting, when set, sends it to another server
     * (see ServiceConnectInstance.redirect).
     */
    public static void getStringData(String url, final VolleyResponseListener<String> listener) {
        // The redirect is applied once, when the request is built, so a later change of the
        // setting does not affect requests already queued.
        StringRequest request = new StringRequest(Request.Method.GET, ServiceConnectInstance.redirect(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is passed on as it came, with no parsing or checks.
                        listener.successResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.errorReponse(error);
                    }
                });
        // Adding to the queue is what sends the request; no tag or retry policy is set, so
        // Volley's defaults apply and the request cannot be cancelled by tag.
        FileManagerApplication.getInstance().getRequestQueue().add(request);
    }
}
