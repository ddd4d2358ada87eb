package com.ralsadex.faext;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the vendor analytics SDK (FAStats, a Firebase-Analytics-style wrapper), which
 * cannot be had: it sends nothing and logs each event under the tag "FAStats".
 */
public class FAStats {
    public static final String TAG = "FAStats";

    private static boolean collectionEnabled = true;

    public static void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public static void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i(TAG, name + " " + params);
        }
    }
}
