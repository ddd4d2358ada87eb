/*
 * Reads an installed package's version code from the PackageManager and turns the not-installed
 * exception into 0, so the caller needs no catch.
 */
package com.obdarel.filemanager.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package lookups.
 */
public class PackageUtils {

	/** The installed version code of a package, 0 when it is not installed. */
	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
