/*
 * Handles two system broadcasts. On a device reset it restores the sort and view preferences to
 * their defaults and removes the show-hidden setting. On a time change it clears one entry of the
 * application's file list cache.
 */
package com.obdarel.filemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;

public class FilesReceiver extends BroadcastReceiver {
	private static final String TAG = FilesReceiver.class.getSimpleName();
	private FileManagerApplication fileManagerApp;
	private String prefsName = "com.obdarel.filemanager_preferences";

	public FilesReceiver() {
		super();
		// The application is captured once here and reused for every broadcast.
		fileManagerApp = FileManagerApplication.getInstance();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action must be non-null, since equals is called on it.
		String action = intent.getAction();
		if (action.equals("mediatek.intent.action.LAUNCH_DEVICE_RESET")) {
			Log.d("TAG", "Receive mediatek.intent.action.LAUNCH_DEVICE_RESET");
			SharedPreferences preferences1 = context.getSharedPreferences(prefsName, android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor edit1 = preferences1.edit();
			edit1.putInt("sort_item", 0);
			// commit writes synchronously, so the reset is stored before the receiver returns.
			edit1.commit();

			SharedPreferences preferences2 = context.getSharedPreferences("filemanager_sp", android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor edit2 = preferences2.edit();
			edit2.putInt("pref_sort_by", 0);
			edit2.putString("pref_view_by", "listMode");
			edit2.commit();
			SharedPreferenceUtils.removeShowHiddenPref(context);
		} else if (action.equals("android.intent.action.TIME_SET")) {
			if (fileManagerApp != null) {
				if (fileManagerApp.fileListCache != null) {
					// The receiver checks both the application and its cache for null first, so a
					// time change arriving before they exist does nothing.
					fileManagerApp.fileListCache.removeCache("20000");
				}

			}
		}
	}

}
