/*
 * Static helpers that send every cache-task message to android.util.Log under one shared tag, at
 * debug, info or warn level.
 */
package com.evrovan.core.log;

import android.util.Log;

/**
 * Log of the cache tasks, under the tag "CacheUpdate".
 */
public class CacheLog {

	private static final String TAG = "CacheUpdate";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}
}
