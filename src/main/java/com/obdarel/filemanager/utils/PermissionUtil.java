/*
 * Checks and requests the storage and app permissions, and remembers in the shared preferences
 * whether the user has denied them before. The lifecycle callbacks ask on every activity creation.
 * checkAndRequestPermissions asks for one screen and, when nothing is missing, reports the result
 * itself, so the screen's result handler is the one place that goes on. popPermissionDialog sends
 * the user to the app's system settings or closes the screen.
 */
package com.obdarel.filemanager.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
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
		// Below M nothing is requested at run time, so the caller gets no callbacks to register.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return null;
		}
		return new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Only ungranted permissions are requested, so an activity created with all of
				// them granted shows no dialog. The results arrive in that activity under
				// REQUEST_CODE_APP_PERMISSIONS.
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

	/**
	 * Kept in the same preferences file as SharedPreferenceUtils; it reads false until
	 * setSecondRequestPermission has run.
	 */
	private static final String KEY_SECOND_REQUEST = "second_request_permission";

	/** Marks that the user has denied the app's permissions once, so the next request shows the denied screen. */
	public static void setSecondRequestPermission(Context context) {
		// apply writes to disk in the background, but isSecondRequestPermission sees the new value
		// at once.
		context.getSharedPreferences(SharedPreferenceUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_SECOND_REQUEST, true).apply();
	}

	public static boolean isSecondRequestPermission(Context context) {
		return context.getSharedPreferences(SharedPreferenceUtils.PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_SECOND_REQUEST, false);
	}

	/** The screens' storage permissions (FileBaseActivity.STORAGE_PERMISSIONS). */
	private static final String[] STORAGE = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/** Whether a storage permission is still missing, so the screen has to ask for it. */
	public static boolean isAllowPermission(Context context) {
		// Returns true as soon as one of the two is not granted; false means both are granted.
		for (String permission : STORAGE) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	/** Whether the user has denied the permissions before, so only the system settings can grant them. */
	public static boolean isUerGrant(Context context) {
		// Only the stored flag is read; the current grant state is not checked.
		return isSecondRequestPermission(context);
	}

	/**
	 * Tells that the screen needs the storage permissions: "settings" opens the app's system
	 * settings (the screen gets request code 17 back), "cancel" closes the screen.
	 */
	public static void popPermissionDialog(String className, final Activity activity) {
		// The dialog is not cancelable, so back and outside taps do nothing and the user has to
		// pick a button.
		new AlertDialog.Builder(activity).setMessage(com.obdarel.filemanager.R.string.permission_needed)
				.setCancelable(false)
				.setPositiveButton(com.obdarel.filemanager.R.string.permission_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system details page of this package only; request code 17
						// comes back to the screen's onActivityResult when the user returns.
						activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", activity.getPackageName(), null)), 17);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	/**
	 * Asks for the permissions when one is missing; when all are granted the screen gets its
	 * result at once, as if it had asked.
	 */
	public static void checkAndRequestPermissions(Activity activity, String[] permissions, int requestCode) {
		boolean missing = false;
		for (String permission : permissions) {
			// Every permission is checked, and when any one is missing the whole array is
			// requested, granted ones included.
			missing |= ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
		}
		// When nothing is missing, an activity that implements the result callback is called
		// directly with a zero-filled array. Zero is PackageManager.PERMISSION_GRANTED, so every
		// permission reads as granted. Any other activity hears nothing.
		if (missing) {
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
		} else if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
			((ActivityCompat.OnRequestPermissionsResultCallback) activity).onRequestPermissionsResult(requestCode,
					permissions, new int[permissions.length]);
		}
	}
}
