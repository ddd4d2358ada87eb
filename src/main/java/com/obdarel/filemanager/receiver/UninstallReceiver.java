/*
 * Relays package install, replace and removal broadcasts as app-local broadcasts that carry the
 * package name, then lets helpers react. Add and replace go to NotifyPushHelper, and removal
 * starts a scan for leftover files. A PackageEvent is posted on the event bus for every broadcast
 * received, including ones later dropped for missing data.
 */
package com.obdarel.filemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralrobex.notify.push.NotifyPushHelper;
import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralrobex.spaceplus.eventbus.EventBus;
import com.ralrobex.spaceplus.eventbus.PackageEvent;
import com.ralrobex.spaceplus.junk.view.uninstall.UninstallResidualHelper;
import com.ralsadex.framework.log.NLog;

public class UninstallReceiver extends BroadcastReceiver {
	private static final String TAG = UninstallReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			PackageEvent packageEvent = new PackageEvent();
			// Posted before any check, so subscribers get an event even when the intent is null or
			// has no package.
			EventBus.getInstance().post(packageEvent);
			if (intent == null || context == null) {
				return;
			}

			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}

			if (DebugConfig.isDebug()) {
				NLog.e(TAG, "action:%s", action);
			}

			Uri uri = intent.getData();
			if (uri == null) {
				return;
			}

			// The data URI has the form package:<name>, so package:com.example.app gives
			// com.example.app.
			String packageName = uri.getSchemeSpecificPart();

			if (TextUtils.isEmpty(packageName)) {
				return;
			}
			boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			if (DebugConfig.isDebug()) {
				NLog.e(TAG, "UninstallReceiver onReceive packageName = %s, isReplace = %b", packageName, isReplace);
			}

			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				if (DebugConfig.isDebug()) {
					NLog.e(TAG, "package add:" + packageName);
				}
				// send broadcast
				Intent addBroadcastIntent = new Intent("my_package_added");
				addBroadcastIntent.putExtra("package_name", packageName);
				context.sendBroadcast(addBroadcastIntent);
				onPackageAddOrReplaced(packageName, isReplace);

			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				if (DebugConfig.isDebug()) {
					NLog.e(TAG, "package replaced:" + packageName);
				}
				// send broadcast
				Intent replacedBroadcastIntent = new Intent("my_package_replaced");
				replacedBroadcastIntent.putExtra("package_name", packageName);
				context.sendBroadcast(replacedBroadcastIntent);
				onPackageAddOrReplaced(packageName, isReplace);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				if (DebugConfig.isDebug()) {
					NLog.e(TAG, "package removed:" + packageName);
				}

				// During an update the system sends removed with EXTRA_REPLACING true before the
				// add, so only real uninstalls notify and scan for leftovers.
				if (!isReplace) {
					notifyPackageRemoved(context, packageName);
				}

			}

		} catch (Exception e) {
			// Any exception, including one from the event bus or a helper, is printed and the
			// broadcast ends quietly.
			e.printStackTrace();
		}
	}

	public void notifyPackageRemoved(Context context, String packageName) {
		// send broadcast
		Intent removeBroadcastIntent = new Intent("my_package_removed");
		removeBroadcastIntent.putExtra("package_name", packageName);
		context.sendBroadcast(removeBroadcastIntent);

		UninstallResidualHelper helper = new UninstallResidualHelper();
		helper.scanUninstallRemainFile(packageName);

	}

	/**
	 * isReplace only controls a debug log; the push helper is told of every add or replace.
	 */
	public void onPackageAddOrReplaced(String packageName, boolean isReplace) {
		if (!isReplace) {
			if (DebugConfig.isDebug())
				NLog.e(TAG, "onPackageAddOrReplaced NotifyPushEngine.showPushOld()");
		}
		NotifyPushHelper.onPackageChanged(packageName);
	}
}
