/*
 * A static logger with a minimum level. setDebug changes both the debug flag and the level, and
 * all the methods share that state.
 */
package com.ralsadex.framework.log;

import android.util.Log;

/**
 * The framework's logger: messages at or above the set level go to logcat, with printf-style
 * arguments where they are given.
 */
public class NLog {

	private static boolean debug = false;
	private static int level = Log.INFO;

	public static void setDebug(boolean enabled, int minLevel) {
		debug = enabled;
		level = minLevel;
	}

	private static void print(int priority, String tag, String msg, Object... args) {
		// Debug mode lets every priority through; otherwise messages below the level are dropped.
		// For example, d() at the default INFO level is skipped.
		if (priority < level && !debug) {
			return;
		}
		// Without args the message is logged as-is, so a % in it is not read as a format.
		Log.println(priority, tag, args == null || args.length == 0 ? msg : String.format(msg, args));
	}

	public static void d(String tag, String msg, Object... args) {
		print(Log.DEBUG, tag, msg, args);
	}

	public static void i(String tag, String msg, Object... args) {
		print(Log.INFO, tag, msg, args);
	}

	public static void e(String tag, String msg, Object... args) {
		print(Log.ERROR, tag, msg, args);
	}

	public static void printStackTrace(Throwable t) {
		// Stack traces always go to logcat, whatever the level or debug flag.
		Log.e("NLog", Log.getStackTraceString(t));
	}
}
