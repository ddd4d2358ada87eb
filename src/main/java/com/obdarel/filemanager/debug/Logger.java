/*
 * Static wrappers over android.util.Log sharing one switch and one threshold.
 */
package com.obdarel.filemanager.debug;

import android.util.Log;

/**
 * The app's logger: logs to logcat at or above the level set by setDebug.
 */
public class Logger {

	private static final String TAG = "FileManager";
	private static boolean debug = false;
	private static int level = Log.INFO;

	public static void setDebug(boolean enabled, int minLevel) {
		debug = enabled;
		level = minLevel;
	}

	public static void d(String tag, String msg) {
		// Debug lines need both the switch on and a threshold at or below DEBUG, while log ignores
		// the switch.
		if (debug && level <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String format, Object... args) {
		d(tag, String.format(format, args));
	}

	public static void log(String tag, String msg) {
		if (level <= Log.INFO) {
			Log.i(tag, msg);
		}
	}

	public static void logFormat(String tag, String format, Object... args) {
		log(tag, String.format(format, args));
	}

	public static void logException(Exception e) {
		// Errors always log under the shared tag, whatever the switch or threshold.
		Log.e(TAG, Log.getStackTraceString(e));
	}

	public static void logThrowable(Throwable t) {
		Log.e(TAG, Log.getStackTraceString(t));
	}
}
