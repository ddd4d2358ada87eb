/*
 * Sends system broadcasts to the app and checks what its receivers do with them. send() flushes
 * the main looper after each broadcast, so receivers and any activities or events they start have
 * run before the assertions. Package added or removed yields a PackageEvent and a rebroadcast
 * carrying package_name. Removal also opens a leftover notice that leads to JunkActivity. A device
 * reset restores sort and view prefs, the screen receiver asks the junk module for a size and
 * requests app config, and MountReceiver passes mount changes to its listeners. The seen list
 * records calls in order for all tests.
 */
package com.obdarel.filemanager.receiver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.obdarel.filemanager.MountReceiver;
import com.obdarel.filemanager.controller.DataProviderService;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;
import com.ralrobex.base.R;
import com.ralrobex.spaceplus.Dialog.AppUninstalledActivity;
import com.ralrobex.spaceplus.delegate.DelegateModule;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;
import com.ralrobex.spaceplus.eventbus.EventBus;
import com.ralrobex.spaceplus.eventbus.EventSubscriber;
import com.ralrobex.spaceplus.eventbus.PackageEvent;
import com.ralrobex.spaceplus.junk.JunkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> seen = new ArrayList<String>();

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns package_name from the first recorded broadcast with this action, or null if none was
	 * sent.
	 */
	private String lastBroadcast(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return intent.getStringExtra("package_name");
			}
		}
		return null;
	}

	@Test
	public void packageBroadcastsReachUninstallReceiverAndPostPackageEvents() {
		EventSubscriber<PackageEvent> subscriber = new EventSubscriber<PackageEvent>() {
			@Override
			public void onEvent(PackageEvent event) {
				seen.add("event");
			}
		};
		EventBus.getInstance().register(PackageEvent.class, subscriber);
		// Each of the two broadcasts posts one PackageEvent, so seen ends with exactly two
		// entries.
		send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.new.app")));
		send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.gone.app")));
		EventBus.getInstance().unregister(PackageEvent.class, subscriber);

		assertEquals(2, seen.size());
		// The app rebroadcasts package changes under its own action names, carrying the package
		// from the data URI in package_name.
		assertEquals("com.new.app", lastBroadcast("my_package_added"));
		assertEquals("com.gone.app", lastBroadcast("my_package_removed"));
	}

	@Test
	public void aRemovedPackagesLeftoverIsOfferedByItsNoticeAndCleanedByTheJunkClean() {
		File gone = new File(Environment.getExternalStorageDirectory(), "Android/data/com.gone.app");
		File kept = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName());
		// The removed package's folder must be offered for cleaning; the app's own folder under
		// Android/data must survive.
		assertTrue(gone.mkdirs() && kept.mkdirs());
		send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.gone.app")));
		// Removing a package starts the AppUninstalledActivity notice, and its scan button in turn
		// starts JunkActivity.
		Intent notice = shadowOf(app).getNextStartedActivity();
		assertEquals(AppUninstalledActivity.class.getName(), notice.getComponent().getClassName());
		Robolectric.buildActivity(AppUninstalledActivity.class, notice).setup().get().findViewById(R.id.scan_btn).performClick();

		// Running AsyncTasks directly on the calling thread makes the junk scan finish during
		// setup and idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent clean = shadowOf(app).getNextStartedActivity();
		assertEquals(JunkActivity.class.getName(), clean.getComponent().getClassName());
		JunkActivity junk = Robolectric.buildActivity(JunkActivity.class, clean).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) junk.findViewById(R.id.junk_list);
		// The one entry is the removed package's folder, typed as residual and sized "0 B" because
		// it is empty.
		assertEquals(app.getString(R.string.junk_item, app.getString(R.string.junk_type_residual), "Android/data/com.gone.app", "0 B"),
				list.getItemAtPosition(0));
		// Only one item is listed and it starts checked, so pressing clean removes exactly that
		// folder.
		assertTrue(list.getCount() == 1 && list.isItemChecked(0));
		junk.findViewById(R.id.junk_clean).performClick();
		assertFalse(gone.exists());
		assertTrue(kept.exists());
	}

	@Test
	public void deviceResetPutsSortAndViewBackAndDropsShowHidden() {
		// The reset touches two prefs files: the app's default preferences and
		// SharedPreferenceUtils.PREFS_NAME.
		SharedPreferences defaults = app.getSharedPreferences("com.obdarel.filemanager_preferences", Context.MODE_PRIVATE);
		SharedPreferences own = app.getSharedPreferences(SharedPreferenceUtils.PREFS_NAME, Context.MODE_PRIVATE);
		defaults.edit().putInt("sort_item", 3).commit();
		own.edit().putInt("pref_sort_by", 2).putString("pref_view_by", "gridMode")
				.putBoolean(SharedPreferenceUtils.KEY_SHOW_HIDDEN, true).commit();

		// This reset action returns both sort settings to 0, the view mode to "listMode", and
		// turns showing hidden files off.
		send(new Intent("mediatek.intent.action.LAUNCH_DEVICE_RESET"));

		assertEquals(0, defaults.getInt("sort_item", -1));
		assertEquals(0, own.getInt("pref_sort_by", -1));
		assertEquals("listMode", own.getString("pref_view_by", null));
		assertFalse(SharedPreferenceUtils.isShowHidden(app));
	}

	@Test
	public void screenEventAfterTwoHoursAsksTheJunkModuleForTheJunkSize() {
		// Registers a DelegateModule under the junk module's id that records each invoke as
		// "action:junkSizeType" and answers with a junkSize of 1234.
		ModuleDelegate.register("com.ralrobex.spaceplus.module.junk", new DelegateModule() {
			@Override
			public void startModule(int action, Bundle data, Context context) {
			}

			@Override
			public Bundle invoke(int action, Bundle args) {
				seen.add(action + ":" + args.getInt("junkSizeType"));
				Bundle result = new Bundle();
				result.putLong("junkSize", 1234L);
				return result;
			}
		});
		// The last junk check is set three hours back, beyond the two-hour mark in the test's
		// name.
		SharedPreferenceUtils.setJunkFilesTime(app, "junk_files_time", System.currentTimeMillis() - 3 * 3600000L);
		// Services started earlier are cleared, so the next started service comes from this
		// receiver.
		shadowOf(app).clearStartedServices();
		CleanScreenReceiver receiver = new CleanScreenReceiver();

		// Screen off starts DataProviderService with the action "request_app_config"; across both
		// broadcasts the module is invoked once, as 10000 with junkSizeType 1.
		receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
		Intent started = shadowOf(app).getNextStartedService();
		receiver.onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));

		assertEquals("[10000:1]", seen.toString());
		assertEquals(DataProviderService.class.getName(), started.getComponent().getClassName());
		assertEquals("request_app_config", started.getAction());
		// User present after screen off starts no second service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void mountReceiverTellsItsListenersOfMountAndUnmount() {
		// register hooks the receiver up to the app, so the broadcasts sent below reach it.
		MountReceiver receiver = MountReceiver.register(app);
		receiver.addListener(new MountReceiver.MountListener() {
			public void onMounted() {
				seen.add("mounted");
			}

			public void onUnmounted(String path) {
				seen.add("unmounted " + path);
			}

			public void onScanFinished() {
			}

			public void onScanStarted() {
			}

			public void onEject() {
			}
		});

		// The listener receives the path of the data URI, "/storage/sdcard1", not the full URI.
		send(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard1")));
		send(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/sdcard1")));

		assertEquals("[mounted, unmounted /storage/sdcard1]", seen.toString());
	}
}
