/*
 * Passes the debug flag of the separate debug package through to the log classes.
 */
package com.obdarel.filemanager.log;

/**
 * Debug flag of the app's log package; it follows the app's debug flag.
 */
public class DebugConfig {

	public static boolean isDebug() {
		return com.obdarel.filemanager.debug.DebugConfig.isDebug();
	}
}
