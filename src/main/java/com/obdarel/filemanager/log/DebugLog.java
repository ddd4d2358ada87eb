/*
 * Sends a message through Logger.debug, so it is dropped unless the build is a debug one.
 */
package com.obdarel.filemanager.log;

/**
 * Debug-only log line.
 */
public class DebugLog {

	public static void print(String tag, String msg) {
		Logger.debug(tag, msg);
	}
}
