/*
 * Decides whether to post a suggestion for a package that was added or replaced. Nothing is posted
 * when the switch is off, when the package is already intercepted or when it is this app itself.
 * After that, its label is looked up and a per-package notification is posted on the box's
 * channel.
 */
package com.ralrobex.notify.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import com.ralrobex.base.R;
import com.ralrobex.notify.data.NotifyDataManager;
import com.ralrobex.notify.monitor.NotifyMonitor;
import com.ralrobex.spaceplus.app.SpaceApplication;

/**
 * Push of the notify box for an added or replaced package: while the box is switched on, tells the
 * user that an app whose notifications are not yet kept in the box can be.
 */
public class NotifyPushHelper {

	private static final int PUSH_ID = 0x4e43;

	public static void onPackageChanged(String packageName) {
		Context context = SpaceApplication.getContext();
		NotifyDataManager manager = NotifyDataManager.getInstance();
		if (!manager.isSwitchOn(context) || manager.isIntercept(packageName)
				|| context.getPackageName().equals(packageName)) {
			return;
		}
		CharSequence label;
		try {
			PackageManager pm = context.getPackageManager();
			// A package that can no longer be found ends the call without a push.
			label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tagged with the package name, so each package gets its own notification under the shared
		// id, and a second change of the same package replaces it. Auto-cancel removes it when
		// tapped.
		nm.notify(packageName, PUSH_ID, new NotificationCompat.Builder(context, NotifyMonitor.getChannelId(context))
				.setSmallIcon(R.drawable.notify_box_small_icon)
				.setContentTitle(context.getString(R.string.notify_box_push_title, label))
				.setContentText(context.getString(R.string.notify_box_push_text))
				.setAutoCancel(true)
				.build());
	}
}
