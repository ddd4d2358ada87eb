/*
 * Generic callback that VolleyUtil.getStringData fills with T as String; Volley calls exactly one
 * of the two methods per request.
 */
package com.obdarel.filemanager.internet;

import com.android.volley.VolleyError;

/**
 * Callback of a VolleyUtil request: the reply, or the error that ended it. Both arrive on the
 * main thread.
 */
public interface VolleyResponseListener<T> {

    void successResponse(T response);

    void errorReponse(VolleyError error);
}
