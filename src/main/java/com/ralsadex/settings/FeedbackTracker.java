/*
 * Forwards each sent feedback to SettingsReportManager as a feedback_sent event, passing the entry
 * tag along.
 */
package com.ralsadex.settings;

import com.ralsadex.settings.report.SettingsReportManager;

/**
 * Counts sent feedback per entry point: tag names where the form was opened from.
 */
public class FeedbackTracker {
    public static void track(String tag) {
        SettingsReportManager.getInstance().onEvent("feedback_sent", tag);
    }
}
