/*
 * Stores the latest request for each placement key and issues increasing sequence numbers. Methods
 * that read or change the map lock on the cache, and a null or empty key is never stored. A lookup
 * for such a key returns null.
 */
package com.ralrobex.spaceplus.ad.adver.request;

import android.text.TextUtils;
import android.util.Log;

import com.ralrobex.spaceplus.ad.adver.ad.AdConfig;
import com.ralrobex.spaceplus.ad.adver.ad.AdKey;
import com.ralrobex.spaceplus.base.utils.DebugConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestCache {
    private final Map<String, Request> requests = new HashMap<>();

    /**
     * Starts at 0, so the first number issued is 1.
     */
    private final AtomicInteger sequenceCounter = new AtomicInteger();

    /** A new sequence number, telling a new request apart from a retried one. */
    public int nextSequence() {
        return sequenceCounter.incrementAndGet();
    }

    public synchronized void remove(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (requests.containsKey(key)) {
                requests.remove(key);
            }
        }
    }

    public synchronized Request get(String key) {
        return TextUtils.isEmpty(key) ? null : requests.containsKey(key) ? requests.get(key) : null;
    }

    public synchronized void put(String key, Request request) {
        if (!TextUtils.isEmpty(key)) {
            requests.put(key, request);
        }
    }

    public Collection<Request> getAll() {
        // A live view of the map, read without the lock; cancelPaused copies it before iterating.
        return requests.values();
    }

    public void logAll() {
        if (DebugConfig.isDebug()) {
            for (Map.Entry<String, Request> entry : requests.entrySet()) {
                Log.i(AdConfig.TAG, "这时，队列中的任务key为 " + entry.getKey());
            }
        }
    }

    /**
     * Keys in the screen key set are exempt from the scheduler's pause.
     */
    public static boolean isRegistered(String key) {
        return AdKey.getScreenKeySet().contains(key);
    }
}
