/*
 * Keeps the connected listener in a static field so NotifyDataSync can reach it; the field is set
 * on connect and cleared on disconnect or destroy. Both newly posted and synced notifications go
 * through intercept, which checks the clearable flag, the switch and the package before storing
 * and cancelling.
 */
package com.ralrobex.notify.service;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.ralrobex.notify.data.NotifyDataManager;
import com.ralrobex.notify.data.model.NotifyEntity;

/**
 * Notification listener of the notify box: a clearable notification of an intercepted package,
 * posted while the box is switched on, goes into NotifyDataManager and leaves the status bar.
 */
public class NotificationMonitorService extends NotificationListenerService {

	private static NotificationMonitorService sInstance;

	/** The connected listener, or null while the system has not bound it. */
	public static NotificationMonitorService getInstance() {
		return sInstance;
	}

	@Override
	public void onListenerConnected() {
		sInstance = this;
	}

	@Override
	public void onListenerDisconnected() {
		sInstance = null;
	}

	@Override
	public void onDestroy() {
		// Cleared only while the field still points at this instance, so a newer instance's
		// reference survives.
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		intercept(sbn);
	}

	/** Moves the notification into the box when its package is intercepted; true if it did. */
	public boolean intercept(StatusBarNotification sbn) {
		NotifyDataManager manager = NotifyDataManager.getInstance();
		// Ongoing (non-clearable) notifications are left in place and never stored.
		if (!sbn.isClearable() || !manager.isSwitchOn(this) || !manager.isIntercept(sbn.getPackageName())) {
			return false;
		}
		Bundle extras = sbn.getNotification().extras;
		// Stored before cancelling, so the box holds it by the time it leaves the status bar; a
		// repeated post with the same package and id replaces the kept entry.
		manager.postNotifyEntity(new NotifyEntity(sbn.getPackageName(), sbn.getId(),
				text(extras, Notification.EXTRA_TITLE), text(extras, Notification.EXTRA_TEXT), sbn.getPostTime()));
		if (Build.VERSION.SDK_INT >= 21) {
			// The key-based cancel exists from API 21; older versions cancel by package, tag and
			// id.
			cancelNotification(sbn.getKey());
		} else {
			cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
		}
		return true;
	}

	private static String text(Bundle extras, String key) {
		CharSequence value = extras.getCharSequence(key);
		// A missing extra gives null; otherwise toString drops any styling of the CharSequence.
		return value == null ? null : value.toString();
	}
}
