/*
 * Typed get and put helpers over the single feature_switch preferences file. Many methods are
 * aliases that pass straight to getInt, getBoolean, putInt, putBoolean, getLong or putLong, so
 * every name reaches the same key. A null context falls back to the application context, and the
 * long and string accessors always use it. getValue and setValue reach any other preferences file,
 * picking the typed call by a TYPE_ constant. Every write ends in applyEditor.
 */
package com.ralrobex.spaceplus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrobex.spaceplus.app.SpaceApplication;

/**
 * Switches and values of the app: local flags and the cloud-controlled values that the config
 * request writes. One preferences store backs every name below, so a key written under one
 * name is read under another.
 */
public class FeatureSwitch {

	public static final String PREFS_NAME = "feature_switch";

	/**
	 * These are the type selectors for getValue and setValue; any other number is treated as a
	 * string.
	 */
	public static final int TYPE_INT = 1;
	public static final int TYPE_LONG = 2;
	public static final int TYPE_BOOLEAN = 3;
	public static final int TYPE_STRING = 4;

	private static final String JUNK_NOTIFY_COUNT = "junk_notify_count";
	private static final String ANTIVIRUS_NOTIFY_COUNT = "antivirus_notify_count";

	/**
	 * A null context is replaced here so the no-context overloads work, which needs the
	 * application context to be set already.
	 */
	private static SharedPreferences prefs(Context context) {
		if (context == null) {
			context = SpaceApplication.getContext();
		}
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences prefs() {
		return prefs(null);
	}

	/**
	 * apply() updates the in-memory values at once and writes to disk in the background, so a read
	 * right after a put sees the new value.
	 */
	public static void applyEditor(SharedPreferences.Editor editor) {
		editor.apply();
	}

	// int values

	public static int getInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	public static int getInt(String key, int def) {
		return getInt(null, key, def);
	}

	public static int readInt(String key, int def) {
		return getInt(null, key, def);
	}

	public static int getCloudInt(Context context, String key, int def) {
		return getInt(context, key, def);
	}

	public static int getSwitchValue(Context context, String key, int def) {
		return getInt(context, key, def);
	}

	public static int getPrefInt(Context context, String key, int def) {
		return getInt(context, key, def);
	}

	public static void putInt(Context context, String key, int value) {
		applyEditor(prefs(context).edit().putInt(key, value));
	}

	public static void putInt(String key, int value) {
		putInt(null, key, value);
	}

	public static void putPrefInt(Context context, String key, int value) {
		putInt(context, key, value);
	}

	// boolean values

	public static boolean getBoolean(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static boolean getBoolean(String key, boolean def) {
		return getBoolean(null, key, def);
	}

	/**
	 * The default is false, so a key that was never written counts as off. isSwitchOn, isEnabled
	 * and isOpen all rely on this.
	 */
	public static boolean getBoolean(String key) {
		return getBoolean(null, key, false);
	}

	public static boolean loadBoolean(String key, boolean def) {
		return getBoolean(null, key, def);
	}

	public static boolean isSwitchOn(String key) {
		return getBoolean(key);
	}

	public static boolean isEnabled(String key) {
		return getBoolean(key);
	}

	public static boolean isOpen(String key) {
		return getBoolean(key);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		applyEditor(prefs(context).edit().putBoolean(key, value));
	}

	public static void putBoolean(String key, boolean value) {
		putBoolean(null, key, value);
	}

	public static void saveBoolean(String key, boolean value) {
		putBoolean(null, key, value);
	}

	public static void setBoolean(String key, boolean value) {
		putBoolean(null, key, value);
	}

	// long values

	public static long getLong(String key, long def) {
		return prefs().getLong(key, def);
	}

	public static long loadLong(String key, long def) {
		return getLong(key, def);
	}

	public static void putLong(String key, long value) {
		applyEditor(prefs().edit().putLong(key, value));
	}

	public static void setLong(String key, long value) {
		putLong(key, value);
	}

	// string values

	public static String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public static void putString(String key, String value) {
		applyEditor(prefs().edit().putString(key, value));
	}

	// values of another preferences file, by type

	public static Object getValue(String prefsName, String key, Object def, int type) {
		SharedPreferences sp = SpaceApplication.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		switch (type) {
			case TYPE_INT:
				return sp.getInt(key, (Integer) def);
			case TYPE_LONG:
				return sp.getLong(key, (Long) def);
			case TYPE_BOOLEAN:
				return sp.getBoolean(key, (Boolean) def);
			default:
				return sp.getString(key, (String) def);
		}
	}

	/**
	 * value must match type in the same way as in getValue. The default branch stores
	 * String.valueOf(value), so any object is written as its text, e.g. 5 becomes "5".
	 */
	public static void setValue(String prefsName, String key, Object value, int type) {
		SharedPreferences.Editor editor = SpaceApplication.getContext()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		switch (type) {
			case TYPE_INT:
				editor.putInt(key, (Integer) value);
				break;
			case TYPE_LONG:
				editor.putLong(key, (Long) value);
				break;
			case TYPE_BOOLEAN:
				editor.putBoolean(key, (Boolean) value);
				break;
			default:
				editor.putString(key, String.valueOf(value));
				break;
		}
		applyEditor(editor);
	}

	// notice dialog bookkeeping

	public static void putJunkDialogTime(String key, long time) {
		putLong(key, time);
	}

	public static void putAntivirusDialogTime(String key, long time) {
		putLong(key, time);
	}

	/**
	 * This returns 0 until setJunkNotifyCount writes a value.
	 */
	public static int getJunkNotifyCount() {
		return getInt(JUNK_NOTIFY_COUNT, 0);
	}

	public static void setJunkNotifyCount(int count) {
		putInt(JUNK_NOTIFY_COUNT, count);
	}

	public static int getAntivirusNotifyCount() {
		return getInt(ANTIVIRUS_NOTIFY_COUNT, 0);
	}

	public static void setAntivirusNotifyCount(int count) {
		putInt(ANTIVIRUS_NOTIFY_COUNT, count);
	}
}
