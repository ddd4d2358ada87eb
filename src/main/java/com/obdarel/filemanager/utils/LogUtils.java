/*
 * Passes debug and error messages with their tag straight to Android's Log, optionally with a
 * throwable whose stack trace is logged too.
 */
package com.obdarel.filemanager.utils;

import android.util.Log;

/**
 * Log helpers of the utils package.
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
