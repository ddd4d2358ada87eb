/*
 * Groups small reporting helpers: a persisted upgraded flag, a shared session with a start time
 * and an ended flag, a page-entry event, and a quick-bar event sent only when the state changes.
 */
package com.ralrobex.spaceplus.base.utils;

import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.ralrobex.spaceplus.util.analytics.EventTracker;

/**
 * The app's own usage reporting: settings state, the usage session, page entries and the quick
 * bar's on/off state. Events go through EventTracker.
 */
public class DataReport {

	/** Settings-level facts reported with the next session. */
	public static class ReportSettings {

		private static final String KEY_UPGRADED = "report_upgraded";

		public static void setUpgraded(boolean upgraded) {
			// Stored through FeatureSwitch and read back with false as the default.
			FeatureSwitch.putBoolean(KEY_UPGRADED, upgraded);
		}

		public static boolean isUpgraded() {
			return FeatureSwitch.getBoolean(KEY_UPGRADED, false);
		}
	}

	/** The current usage session: when it started and whether the user has left (Home key). */
	public static class ReportSession {

		/**
		 * One session is created eagerly and shared by the whole process.
		 */
		private static final ReportSession instance = new ReportSession();

		/** False once the session has been closed by leaving the app. */
		public static boolean active = true;

		private long startTime;
		private boolean ended;

		public static ReportSession getInstance() {
			return instance;
		}

		/**
		 * Starting a session also clears ended and sets the static active flag back to true.
		 */
		public void setStartTime(long startTime) {
			this.startTime = startTime;
			this.ended = false;
			active = true;
		}

		public long getStartTime() {
			return startTime;
		}

		/**
		 * Does not touch active, so the two flags change independently.
		 */
		public void setEnded(boolean ended) {
			this.ended = ended;
		}

		public boolean isEnded() {
			return ended;
		}
	}

	/** Reports a page opened from an entry point. */
	public static class PageEventReporter {

		public static void report(String page, String pageEntry, String funEntry, String backKey) {
			// backKey is passed as the final argument without a name before it, unlike the three
			// named pairs.
			EventTracker.getInstance().logEventDetailed("page", page, "page_entry", pageEntry,
					"fun_entry", funEntry, backKey);
		}
	}

	/** Reports the quick bar's state each time it changes. */
	public static class QuickNotifyReport {

		/**
		 * Null until the first report, so the first call always logs; a boxed Boolean gives that
		 * third state.
		 */
		private static Boolean lastEnabled;

		public static void reportEnabled() {
			report(true);
		}

		public static void reportDisabled() {
			report(false);
		}

		private static synchronized void report(boolean enabled) {
			// For example, enabled, enabled, disabled logs twice because the repeat is dropped.
			// Null is checked first, so the unboxing comparison never sees null. Synchronization
			// keeps two threads from both logging one change.
			if (lastEnabled == null || lastEnabled != enabled) {
				lastEnabled = enabled;
				EventTracker.getInstance().logEventNamed("quick_notify", enabled ? "enabled" : "disabled");
			}
		}
	}
}
