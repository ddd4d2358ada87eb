/*
 * A static hook that only redraws the box notification from NotifyDataManager's current entities
 * and switch.
 */
package com.ralrobex.notify.bind;

import android.content.Context;

import com.ralrobex.notify.monitor.NotifyMonitor;

/**
 * Called when a client of the notify box binder says it is bound: brings the box notification up
 * to date.
 */
public class NotifyBindHelper {

	public static void onBind(Context context) {
		NotifyMonitor.refreshNotification(context);
	}
}
