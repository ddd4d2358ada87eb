/*
 * One static flag, false unless changed, read by three equivalent getters. DatabaseHelper uses it
 * to decide whether to log SQL.
 */
package com.ralrobex.spaceplus.base.utils;

/**
 * Debug flag of the space modules; the three names read the same flag.
 */
public class DebugConfig {

	private static boolean debug = false;

	public static boolean isDebug() {
		return debug;
	}

	public static boolean isDebugEnabled() {
		return debug;
	}

	public static boolean isDebugMode() {
		return debug;
	}
}
