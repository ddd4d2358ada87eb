/*
 * Reacts to screen-on, screen-off and unlock broadcasts, and screen-on also updates the quick
 * notification bar. For all three, at most once per two hours as tracked by a time stored in
 * preferences, it asks the junk module for a junk size, logs the size, and starts
 * DataProviderService with request_app_config.
 */
package com.obdarel.filemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralrobex.spaceplus.delegate.ModuleDelegate;
import com.ralrobex.spaceplus.notify.quick.bar.QuickNotifyManager;
import com.obdarel.filemanager.controller.DataProviderService;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;
import com.ralsadex.framework.log.NLog;

public class CleanScreenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		// When no time was stored this returns -1, which makes the interval larger than the
		// threshold, so the first event always refreshes.
		long lastTime = SharedPreferenceUtils.getJunkFilesTime(context, "junk_files_time", -1);
		long timeInterval = System.currentTimeMillis() - lastTime;
		// 3600000 ms is one hour, so the threshold is 7,200,000 ms: an event 90 minutes after the
		// last refresh is skipped, and one at 121 minutes refreshes.
		boolean refreshApp = timeInterval > 3600000 * 2;
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			QuickNotifyManager.getInstance().update(context, true);
			if (refreshApp) {
				try {
					// The time is saved before the module call, so a failing call is not retried
					// until two more hours pass.
					SharedPreferenceUtils.setJunkFilesTime(context, "junk_files_time",
							System.currentTimeMillis());
					Bundle mapBundle = new Bundle();
					mapBundle.putInt("junkSizeType", 1);
					Bundle b = ModuleDelegate.getInstance().invoke(
							"com.ralrobex.spaceplus.module.junk", 10000, mapBundle);
					// A null result bundle throws here and is caught below, which skips the
					// service start.
					long size = b.getLong("junkSize");
					if (size == 0) {
						NLog.e("filemanagertest_adsdk", "junkSize == 0,junkSize :" + size);
					}
					NLog.e("filemanagertest_adsdk", "junkSize :" + size);

					DataProviderService.start(context.getApplicationContext(), "request_app_config");
				} catch (Exception e) {
					Log.e("cleanScreenReceiver", "出错了", e);
				}
			}
			NLog.e("filemanagertest_adsdk", "开屏");

		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			// Same refresh as on screen-on, without the notification bar update.
			if (refreshApp) {
				try {
					SharedPreferenceUtils.setJunkFilesTime(context, "junk_files_time",
							System.currentTimeMillis());
					Bundle mapBundle = new Bundle();
					mapBundle.putInt("junkSizeType", 1);
					Bundle b = ModuleDelegate.getInstance().invoke(
							"com.ralrobex.spaceplus.module.junk", 10000, mapBundle);
					long size = b.getLong("junkSize");
					if (size == 0) {
						NLog.e("filemanagertest_adsdk", "junkSize == 0,junkSize :" + size);
					}
					NLog.e("filemanagertest_adsdk", "junkSize :" + size);

					DataProviderService.start(context.getApplicationContext(), "request_app_config");
				} catch (Exception e) {
					Log.e("cleanScreenReceiver", "出错了", e);
				}
			}
			NLog.e("filemanagertest_adsdk", "灭屏");
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			if (refreshApp) {
				try {
					SharedPreferenceUtils.setJunkFilesTime(context, "junk_files_time",
							System.currentTimeMillis());
					Bundle mapBundle = new Bundle();
					mapBundle.putInt("junkSizeType", 1);
					Bundle b = ModuleDelegate.getInstance().invoke(
							"com.ralrobex.spaceplus.module.junk", 10000, mapBundle);
					long size = b.getLong("junkSize");
					if (size == 0) {
						NLog.e("filemanagertest_adsdk", "junkSize == 0,junkSize :" + size);
					}
					NLog.e("filemanagertest_adsdk", "junkSize :" + size);

					DataProviderService.start(context.getApplicationContext(), "request_app_config");
				} catch (Exception e) {
					Log.e("cleanScreenReceiver", "出错了", e);
				}
			}
			NLog.e("filemanagertest_adsdk", "解锁");

		}
	}
}
