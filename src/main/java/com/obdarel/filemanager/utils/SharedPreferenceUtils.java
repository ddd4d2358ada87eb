package com.obdarel.filemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The file manager's own settings in the "filemanager_sp" preferences: the current tag (which
 * page the browser shows), the view status, the show-hidden-files switch and plain flags.
 */
public class SharedPreferenceUtils {

	public static final String PREFS_NAME = "filemanager_sp";
	public static final String KEY_CURR_TAG = "pref_curr_tag";
	public static final String KEY_STATUS = "pref_status";
	public static final String KEY_SHOW_HIDDEN = "pref_show_hidden";
	public static final String KEY_VIEW_BY = "pref_view_by";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void changePrefCurrTag(Context context, String tag) {
		prefs(context).edit().putString(KEY_CURR_TAG, tag).apply();
	}

	public static void changePrefsStatus(Context context, int status) {
		prefs(context).edit().putInt(KEY_STATUS, status).apply();
	}

	public static int getPrefsStatus(Context context) {
		return prefs(context).getInt(KEY_STATUS, 1);
	}

	/** How the file lists show: "listMode" (the default) or "gridMode". */
	public static String getPrefsViewBy(Context context) {
		return prefs(context).getString(KEY_VIEW_BY, "listMode");
	}

	public static void changePrefViewBy(Context context, String viewBy) {
		prefs(context).edit().putString(KEY_VIEW_BY, viewBy).apply();
	}

	public static boolean isShowHidden(Context context) {
		return prefs(context).getBoolean(KEY_SHOW_HIDDEN, false);
	}

	public static void removeShowHiddenPref(Context context) {
		prefs(context).edit().remove(KEY_SHOW_HIDDEN).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static long getJunkFilesTime(Context context, String key, long def) {
		return prefs(context).getLong(key, def);
	}

	public static void setJunkFilesTime(Context context, String key, long time) {
		prefs(context).edit().putLong(key, time).apply();
	}
}
