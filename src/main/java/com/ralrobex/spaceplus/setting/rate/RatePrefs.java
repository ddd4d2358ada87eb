/*
 * Keeps every counter, total, flag and threshold behind the rate dialog in one private preferences
 * file, which each accessor opens through the application context. The event methods (onAppUsed,
 * onBoosted, onJunkCleaned and the dialog-shown ones) only add to counters or totals. The getters
 * return the stored values or fixed defaults, and callers compare the two to decide whether a
 * dialog is due. The mark and rated methods set one-way boolean flags, and nothing here clears a
 * flag or resets a count.
 */
package com.ralrobex.spaceplus.setting.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Formatter;

import com.ralrobex.spaceplus.app.SpaceApplication;

/**
 * The rate dialog's state, kept in the "rate_prefs" preferences: the cleaned sizes and trigger
 * counts that make it due, their thresholds, when it was last shown and which prompts the user
 * has already answered.
 */
public class RatePrefs {

	private static final String PREFS_NAME = "rate_prefs";

	/**
	 * The file is fetched anew on every call, so the application context must already be available
	 * before any method here runs.
	 */
	private static SharedPreferences prefs() {
		return SpaceApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	/**
	 * A missing key counts as 0, so the first call stores 1.
	 */
	private static void increase(String key) {
		prefs().edit().putInt(key, prefs().getInt(key, 0) + 1).apply();
	}

	/** A use of the app (the main screen's start). */
	public static void onAppUsed() {
		increase("trigger_count");
	}

	public static void onBoosted() {
		increase("boost_trigger_count");
	}

	/** A junk clean: its count, the cleaned total, and that total as the size dialog's text. */
	public static void onJunkCleaned(long bytes) {
		increase("junk_trigger_count");
		// The new bytes are added to the running junk total before formatting, so the pending text
		// is cumulative. For example, 40 MB stored plus a 70 MB clean stores 110 MB and the
		// formatted text of 110 MB.
		long total = getCommonCleanSize() + bytes;
		// The total and its text go in one edit, so readers see both change together.
		prefs().edit().putLong("common_clean_size", total)
				.putString("pending_clean_size", Formatter.formatFileSize(SpaceApplication.getContext(), total)).apply();
	}

	/** The cleaned size text the size dialog is to show next. */
	public static String getPendingCleanSize() {
		// This stays empty until the first junk clean writes it.
		return prefs().getString("pending_clean_size", "");
	}

	/** The cleaned size text the last dialog showed, "" after a count or final dialog. */
	public static String getLastShownCleanSize() {
		return prefs().getString("last_shown_clean_size", "");
	}

	public static void setLastShownCleanSize(String size) {
		prefs().edit().putString("last_shown_clean_size", size).apply();
	}

	public static void setLastShowTime(long time) {
		prefs().edit().putLong("last_show_time", time).apply();
	}

	public static long getLastShowTime() {
		return prefs().getLong("last_show_time", 0L);
	}

	public static void onDialogShown() {
		increase("dialog_shown_count");
	}

	public static void onSizeDialogShown() {
		increase("size_dialog_shown_count");
	}

	public static void onCountDialogShown() {
		increase("count_dialog_shown_count");
	}

	public static void markRatePrompted() {
		putBoolean("rate_prompted", true);
	}

	public static boolean isRatePrompted() {
		return prefs().getBoolean("rate_prompted", false);
	}

	public static void markFinalPrompted() {
		putBoolean("final_prompted", true);
	}

	public static boolean isFinalPrompted() {
		return prefs().getBoolean("final_prompted", false);
	}

	public static void onSizeDialogRated() {
		putBoolean("size_dialog_rated", true);
	}

	public static boolean isSizeDialogRated() {
		return prefs().getBoolean("size_dialog_rated", false);
	}

	public static void onCountDialogRated() {
		putBoolean("count_dialog_rated", true);
	}

	public static boolean isCountDialogRated() {
		return prefs().getBoolean("count_dialog_rated", false);
	}

	/** Bytes cleaned by the junk clean. */
	public static long getCommonCleanSize() {
		return prefs().getLong("common_clean_size", 0L);
	}

	/** Bytes cleaned from apps (caches and leftovers). */
	public static long getAppsCleanSize() {
		return prefs().getLong("apps_clean_size", 0L);
	}

	/** The junk size above which the size dialog is due, 100 MB unless stored. */
	public static long getCommonSizeThreshold() {
		// The default is 100 * 1024 * 1024 = 104857600 bytes.
		return prefs().getLong("common_size_threshold", 100L * 1024 * 1024);
	}

	/** The junk plus apps size above which the size dialog is due, 300 MB unless stored. */
	public static long getTotalSizeThreshold() {
		// The default is 300 * 1024 * 1024 = 314572800 bytes.
		return prefs().getLong("total_size_threshold", 300L * 1024 * 1024);
	}

	/** Clock mode asks with the count dialog, once, after an interval. */
	public static boolean isClockMode() {
		return prefs().getBoolean("clock_mode", false);
	}

	/** True once the user gave five stars on the size or count dialog. */
	public static boolean isRated4Or5() {
		// This is true if either of the flags set by onSizeDialogRated or onCountDialogRated is
		// set.
		return isSizeDialogRated() || isCountDialogRated();
	}

	/** Milliseconds between two dialogs; 0 means the dialog's default of one day. */
	public static long getShowInterval() {
		return prefs().getLong("show_interval", 0L);
	}

	/** How often the app was used since the count began. */
	public static int getTriggerCount() {
		return prefs().getInt("trigger_count", 0);
	}

	public static int getJunkTriggerCount() {
		return prefs().getInt("junk_trigger_count", 0);
	}

	public static int getBoostTriggerCount() {
		return prefs().getInt("boost_trigger_count", 0);
	}

	/** Uses of the app that make the count dialog due, 3 unless stored. */
	public static int getTriggerThreshold() {
		// Compared against getTriggerCount, which onAppUsed raises by one on each use.
		return prefs().getInt("trigger_threshold", 3);
	}

	/** Junk cleans or boosts that make the count dialog due, 2 unless stored. */
	public static int getCleanTriggerThreshold() {
		// Compared against the junk and boost counts, which onJunkCleaned and onBoosted raise.
		return prefs().getInt("clean_trigger_threshold", 2);
	}
}
