/*
 * Static helpers around the box notification. refreshNotification rebuilds it from a copy of
 * NotifyDataManager's entities and posts or cancels it under one fixed id, so each refresh
 * replaces the previous one. startMonitor asks the system to bind the listener again: on API 24
 * and above by a rebind request, below that by toggling the component. getChannelId is called
 * before every build so the channel exists on API 26 and above.
 */
package com.ralrobex.notify.monitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.support.v4.app.NotificationCompat;

import com.ralrobex.base.R;
import com.ralrobex.notify.data.NotifyDataManager;
import com.ralrobex.notify.data.model.NotifyEntity;
import com.ralrobex.notify.service.NotificationMonitorService;

import java.util.List;

/**
 * Shows the notify box's own notification (how many notifications it keeps, the newest title) and
 * asks the system to (re)bind the notification listener.
 */
public class NotifyMonitor {

	public static final int NOTIFICATION_ID = 0x4e42;
	private static final String CHANNEL_ID = "notify_box";

	/** Posts the box notification while the switch is on and the box holds something, else removes it. */
	public static void refreshNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotifyDataManager manager = NotifyDataManager.getInstance();
		List<NotifyEntity> entities = manager.getNotifyEntities();
		// Cancelling when the switch is off or the box is empty means turning the switch off
		// removes the notification at the next refresh.
		if (!manager.isSwitchOn(context) || entities.isEmpty()) {
			nm.cancel(NOTIFICATION_ID);
			return;
		}
		// Index 0 is the newest because NotifyDataManager prepends. Example: with 3 kept entities,
		// the summary string is formatted with 3 and the text is that entity's title.
		NotifyEntity newest = entities.get(0);
		Notification notification = new NotificationCompat.Builder(context, getChannelId(context))
				.setSmallIcon(R.drawable.notify_box_small_icon)
				.setContentTitle(context.getString(R.string.notify_box_summary, entities.size()))
				.setContentText(newest.getTitle())
				.setWhen(newest.getTime())
				.build();
		nm.notify(NOTIFICATION_ID, notification);
	}

	/** Asks the system to bind NotificationMonitorService; throws SecurityException where it refuses. */
	public static void startMonitor(Context context) {
		ComponentName component = new ComponentName(context, NotificationMonitorService.class);
		if (Build.VERSION.SDK_INT >= 24) {
			NotificationListenerService.requestRebind(component);
		} else {
			// Toggling the component makes the system bind the listener again.
			PackageManager pm = context.getPackageManager();
			pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
			pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		}
	}

	/** The notify box's notification channel, created on O and above. */
	public static String getChannelId(Context context) {
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel that already exists does not add a second one, so this can run on
			// every call.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notify_box_name), NotificationManager.IMPORTANCE_LOW));
		}
		return CHANNEL_ID;
	}
}
