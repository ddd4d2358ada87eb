/*
 * Singleton over the "space_config" shared preferences, reached through SpaceApplication's
 * context. Subclasses write through putBoolean, and any caller reads through getBoolean.
 */
package com.ralrobex.spaceplus.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrobex.spaceplus.app.SpaceApplication;

/**
 * Config of the space modules kept in the "space_config" preferences. Its flag is the user's
 * switch for the quick-tools bar; NotifyConfig adds the notification switches to the same store.
 */
public class BaseConfig {

	protected static final String PREFS_NAME = "space_config";
	protected static final String KEY_TOOLBAR_ENABLED = "toolbar_enabled";

	private static BaseConfig instance;

	protected BaseConfig() {
	}

	public static synchronized BaseConfig getInstance() {
		if (instance == null) {
			instance = new BaseConfig();
		}
		return instance;
	}

	protected SharedPreferences getPrefs() {
		// The preferences are looked up on every call, so SpaceApplication.getContext must be
		// non-null before any read or write.
		return SpaceApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	protected void putBoolean(String key, boolean value) {
		// apply updates the in-memory values at once and writes to disk later, so a getBoolean
		// right after sees the new value.
		getPrefs().edit().putBoolean(key, value).apply();
	}

	public boolean getBoolean(String key, boolean def) {
		return getPrefs().getBoolean(key, def);
	}

	public void setFlag(boolean flag) {
		// Writes the same key as NotifyConfig.setToolbarEnabled.
		putBoolean(KEY_TOOLBAR_ENABLED, flag);
	}
}
