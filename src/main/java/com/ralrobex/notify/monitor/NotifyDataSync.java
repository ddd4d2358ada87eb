/*
 * Passes every active status-bar notification through the listener's intercept, so the same
 * clearable, switch and package checks apply as for new posts. It returns quietly when there is no
 * listener or no list.
 */
package com.ralrobex.notify.monitor;

import android.service.notification.StatusBarNotification;

import com.ralrobex.notify.service.NotificationMonitorService;

/**
 * Takes the notifications already in the status bar into the notify box, through the connected
 * notification listener; does nothing while the listener is not connected.
 */
public class NotifyDataSync {

	public static void sync() {
		NotificationMonitorService service = NotificationMonitorService.getInstance();
		if (service == null) {
			return;
		}
		StatusBarNotification[] active = service.getActiveNotifications();
		if (active == null) {
			return;
		}
		for (StatusBarNotification sbn : active) {
			service.intercept(sbn);
		}
	}
}
