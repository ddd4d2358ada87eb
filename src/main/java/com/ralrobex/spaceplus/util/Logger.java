/*
 * Writes info-level messages to logcat under the one fixed tag SpacePlus.
 */
package com.ralrobex.spaceplus.util;

import android.util.Log;

/**
 * Logger of the space modules.
 */
public class Logger {

	private static final String TAG = "SpacePlus";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}
}
