package com.obdarel.filemanager.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the app.
 */
public class PermissionUtil {

	/** Same code as FileManagerApplication.requestCode; the screens' own requests use others. */
	public static final int REQUEST_CODE_APP_PERMISSIONS = 10003;

	/**
	 * Callbacks that ask for those of the given permissions not yet granted each time an
	 * activity is created. Null below Android M, where permissions are granted at install.
	 */
	public static Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks(final String[] permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return null;
		}
		return new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				List<String> missing = new ArrayList<String>();
				for (String permission : permissions) {
					if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
						missing.add(permission);
					}
				}
				if (!missing.isEmpty()) {
					ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]),
							REQUEST_CODE_APP_PERMISSIONS);
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		};
	}

	private static final String KEY_SECOND_REQUEST = "second_request_permission";

	/** Marks that the user has denied the app's permissions once, so the next request shows the denied screen. */
	public static void setSecondRequestPermission(Context context) {
		context.getSharedPreferences(SharedPreferenceUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_SECOND_REQUEST, true).apply();
	}

	public static boolean isSecondRequestPermission(Context context) {
		return context.getSharedPreferences(SharedPreferenceUtils.PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_SECOND_REQUEST, false);
	}
}
