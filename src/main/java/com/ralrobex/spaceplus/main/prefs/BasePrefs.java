/*
 * Every read and write calls getPreferences anew, so the subclass decides whether one
 * SharedPreferences object is reused.
 */
package com.ralrobex.spaceplus.main.prefs;

import android.content.SharedPreferences;

/**
 * Base of the preference stores: a subclass names its SharedPreferences file, the base reads
 * and writes values in it.
 */
public abstract class BasePrefs {

	public abstract SharedPreferences getPreferences();

	public long getLong(String key, long def) {
		return getPreferences().getLong(key, def);
	}

	public void putLong(String key, long value) {
		// apply() updates memory at once and writes to disk in the background without reporting
		// failure.
		getPreferences().edit().putLong(key, value).apply();
	}
}
