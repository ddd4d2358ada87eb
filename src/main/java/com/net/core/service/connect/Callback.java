/*
 * Receives exactly one outcome per request; a non-2xx status or an error reading the body arrives
 * through onFailure as an IOException.
 */
package com.net.core.service.connect;

import java.io.IOException;

import okhttp3.Call;

/**
 * Result of one ServiceConnectInstance request: exactly one of the two methods is called, on the
 * network thread.
 */
public interface Callback {
    void onFailure(Call call, IOException e);

    /**
     * The body of a successful (2xx) reply as text.
     */
    void onResponse(Call call, String result) throws IOException;
}
