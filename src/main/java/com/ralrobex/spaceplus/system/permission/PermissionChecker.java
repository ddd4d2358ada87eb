/*
 * Checks notification-listener access by looking for this app's package name among the packages
 * the system lists as enabled listeners.
 */
package com.ralrobex.spaceplus.system.permission;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the user has granted the app notification access, which the notification monitor
 * (API 19 and later) needs.
 */
public class PermissionChecker {

	public static boolean isGranted(Context context) {
		return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
	}
}
