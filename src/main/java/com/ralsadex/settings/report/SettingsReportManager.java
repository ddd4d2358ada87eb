/*
 * Uses one shared instance that turns each event into a Bundle with "content_type" set to "count",
 * plus "value" when one is given, and passes it to FAStats.logEvent. The one-argument form passes
 * a null value.
 */
package com.ralsadex.settings.report;

import android.os.Bundle;

import com.ralsadex.faext.FAStats;

/**
 * Analytics events of the settings module, sent through FAStats.
 */
public class SettingsReportManager {
    private static final SettingsReportManager INSTANCE = new SettingsReportManager();

    public static SettingsReportManager getInstance() {
        return INSTANCE;
    }

    public void onEvent(String event) {
        onEvent(event, null);
    }

    /**
     * value (may be null) goes along as the event's "value" parameter.
     */
    public void onEvent(String event, String value) {
        Bundle params = new Bundle();
        params.putString("content_type", "count");
        // A null value leaves the "value" key out of the Bundle instead of storing null.
        if (value != null) {
            params.putString("value", value);
        }
        FAStats.logEvent(event, params);
    }
}
