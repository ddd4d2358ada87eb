/*
 * Subclass singleton that shares BaseConfig's store and helpers and adds a notification key.
 */
package com.ralrobex.spaceplus.base.config;

/**
 * Notification switches of the space modules: notifications as a whole and the quick-tools bar,
 * which is the same switch as BaseConfig's flag.
 */
public class NotifyConfig extends BaseConfig {

	public static final String KEY_NOTIFICATION_ENABLED = "notification_enabled";

	/**
	 * Kept separate from BaseConfig's instance, so the two getInstance methods return different
	 * objects backed by the same preferences.
	 */
	private static NotifyConfig instance;

	private NotifyConfig() {
	}

	public static synchronized NotifyConfig getInstance() {
		if (instance == null) {
			instance = new NotifyConfig();
		}
		return instance;
	}

	public void setNotificationEnabled(boolean enabled) {
		putBoolean(KEY_NOTIFICATION_ENABLED, enabled);
	}

	public void setToolbarEnabled(boolean enabled) {
		// Uses the same key as BaseConfig.setFlag, so either call changes one stored value.
		putBoolean(KEY_TOOLBAR_ENABLED, enabled);
	}
}
