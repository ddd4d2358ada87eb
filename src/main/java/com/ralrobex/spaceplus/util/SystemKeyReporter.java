/*
 * A singleton that sends one analytics event per system-key reason, naming each event by prefixing
 * the reason.
 */
package com.ralrobex.spaceplus.util;

import com.ralrobex.spaceplus.util.analytics.AnalyticsEvents;

/**
 * Reports presses of the home and recent-apps keys; the reasons are the "reason" values of
 * ACTION_CLOSE_SYSTEM_DIALOGS.
 */
public class SystemKeyReporter {

	public static final String REASON_HOME_KEY = "homekey";
	public static final String REASON_RECENT_APPS = "recentapps";

	private static final SystemKeyReporter instance = new SystemKeyReporter();

	private SystemKeyReporter() {
	}

	public static SystemKeyReporter getInstance() {
		return instance;
	}

	public void report(String reason) {
		// For example, REASON_HOME_KEY becomes the event system_key_homekey. Any other reason
		// string passes through unchecked.
		AnalyticsEvents.reportEvent("system_key_" + reason);
	}
}
