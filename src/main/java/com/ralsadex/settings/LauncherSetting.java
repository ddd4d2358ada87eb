/*
 * A static holder of the application context. getContext returns null until init runs, and init
 * keeps the application context rather than the caller's own.
 */
package com.ralsadex.settings;

import android.content.Context;

/**
 * Entry point of the settings module: the application hands over its context once at start,
 * and the module's helpers read it from here.
 */
public class LauncherSetting {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
