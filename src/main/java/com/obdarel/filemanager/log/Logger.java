/*
 * Thin wrappers over android.util.Log at info, debug and error level. Only debug and debugFormat
 * check DebugConfig.isDebug before writing.
 */
package com.obdarel.filemanager.log;

import android.util.Log;

/**
 * Logger of the app's log package: log and print always write, debug only in debug builds.
 */
public class Logger {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void print(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (DebugConfig.isDebug()) {
			Log.d(tag, msg);
		}
	}

	public static void debugFormat(String tag, String format, Object... args) {
		// String.format runs before debug checks the flag, so the message is built even in release
		// builds and then dropped.
		debug(tag, String.format(format, args));
	}

	public static void logError(String tag, Throwable t) {
		// The whole stack trace is turned into one string and written as a single error entry.
		Log.e(tag, Log.getStackTraceString(t));
	}
}
