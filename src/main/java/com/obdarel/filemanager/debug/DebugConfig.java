/*
 * Holds one static flag that reads false until init runs and then reports whether the app was
 * built debuggable.
 */
package com.obdarel.filemanager.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Debug flag of the app, taken from the application's debuggable flag.
 */
public class DebugConfig {

	private static boolean debug = false;

	public static void init(Context context) {
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDebug() {
		return debug;
	}
}
