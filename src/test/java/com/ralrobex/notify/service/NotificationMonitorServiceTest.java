/*
 * Tests the notification interception path, driven by a switch and a set of intercepted packages
 * stored under NotifyDataManager's preference names. NotificationMonitorService moves posted
 * notifications from those packages into NotifyDataManager's box. An in-process
 * INotifyRemoteService binder answers switch and intercept queries from the same data.
 * chooseInterceptedChatApp must run before the service or binder is queried.
 */
package com.ralrobex.notify.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.ralrobex.notify.data.NotifyDataManager;
import com.ralrobex.notify.data.model.NotifyEntity;
import com.ralrobex.notify.monitor.NotifyMonitor;
import com.ralrobex.spaceplus.app.SpaceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SpaceApplication.class)
public class NotificationMonitorServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * commit() writes synchronously so the reads that follow see the values; only com.example.chat
	 * is ever marked as intercepted.
	 */
	private void chooseInterceptedChatApp(boolean switchOn) {
		app.getSharedPreferences(NotifyDataManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(NotifyDataManager.KEY_SWITCH, switchOn)
				.putStringSet(NotifyDataManager.KEY_INTERCEPT_PKGS, Collections.singleton("com.example.chat")).commit();
	}

	@Test
	public void postedNotificationOfInterceptedPackageGoesIntoTheBox() {
		chooseInterceptedChatApp(true);
		NotificationMonitorService service = Robolectric.setupService(NotificationMonitorService.class);
		ShadowNotificationListenerService shadow = shadowOf(service);
		shadow.addActiveNotification("com.example.chat", 7, new Notification.Builder(app, "c")
				.setContentTitle("Ann").setContentText("hi").build());
		shadow.addActiveNotification("com.example.mail", 8, new Notification.Builder(app, "c")
				.setContentTitle("Bob").build());
		// The shadow's active notifications are handed back to the service by hand, as the system
		// would when they are posted.
		for (StatusBarNotification sbn : service.getActiveNotifications()) {
			service.onNotificationPosted(sbn);
		}

		// Only the first box entry is checked; its package, title and text must come from the chat
		// notification.
		List<NotifyEntity> box = NotifyDataManager.getInstance().getNotifyEntities();
		assertEquals("com.example.chat", box.get(0).getPackageName());
		assertEquals("Ann", box.get(0).getTitle());
		assertEquals("hi", box.get(0).getText());
		// the intercepted one left the status bar, the box shows its own notification instead
		assertEquals(1, service.getActiveNotifications().length);
		assertEquals("com.example.mail", service.getActiveNotifications()[0].getPackageName());
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(NotifyMonitor.NOTIFICATION_ID));
	}

	/** A same-process client of the binder, forwarding as SecularService's Stub does. */
	@Test
	public void stubAnswersThroughTheBox() throws Exception {
		// Only the three methods the test calls forward to NotifyDataManager; the other methods do
		// nothing.
		INotifyRemoteService.Stub stub = new INotifyRemoteService.Stub() {
			public void onServiceConnected() {}
			public boolean isSwitchOn() { return NotifyDataManager.getInstance().isSwitchOn(app); }
			public void postNotifyEntity(NotifyEntity e) { NotifyDataManager.getInstance().postNotifyEntity(e); }
			public boolean isIntercept(String pkg) { return NotifyDataManager.getInstance().isIntercept(pkg); }
			public void onBind() {}
			public void postNotifyScreenLockEntity(NotifyEntity e) {}
		};
		// For a binder in the same process, asInterface hands back the local stub, so calls run
		// directly without parceling.
		INotifyRemoteService client = INotifyRemoteService.Stub.asInterface(stub.asBinder());
		// Flipping the stored switch between two calls shows that isSwitchOn reads the preferences
		// again on every call.
		chooseInterceptedChatApp(false);
		assertFalse(client.isSwitchOn());
		chooseInterceptedChatApp(true);
		assertTrue(client.isSwitchOn());
		assertTrue(client.isIntercept("com.example.chat"));
		assertFalse(client.isIntercept("com.example.mail"));
		// The posted entity must become the first entry in the box, checked by its title.
		client.postNotifyEntity(new NotifyEntity("com.example.chat", 3, "Cy", "yo", 5L));
		assertEquals("Cy", NotifyDataManager.getInstance().getNotifyEntities().get(0).getTitle());
	}
}
