/*
 * Keeps one process-wide reader over a private SharedPreferences file. getInstance is
 * synchronized, so concurrent first calls still build a single instance.
 */
package com.net.core.service.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The network SDK's remote-config store: values the config service delivered, kept in the
 * "remote_config" preferences; a key never delivered reads as "".
 */
public class ServiceRemoteConfigInstance {
    private static ServiceRemoteConfigInstance instance;

    private final SharedPreferences prefs;

    private ServiceRemoteConfigInstance(Context context) {
        // Only the application context is kept, so the singleton does not hold on to whatever
        // activity first asked for it.
        prefs = context.getApplicationContext().getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }

    public static synchronized ServiceRemoteConfigInstance getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceRemoteConfigInstance(context);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }
}
