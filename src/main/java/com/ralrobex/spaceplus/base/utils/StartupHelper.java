/*
 * Records the time of the first init in a static field, where 0 means init has not run.
 */
package com.ralrobex.spaceplus.base.utils;

/**
 * Start bookkeeping of the background service: init() marks the process start once and keeps
 * its time; later calls leave it as it is.
 */
public class StartupHelper {

	private static long startTime = 0;

	public static synchronized void init() {
		// The zero check under synchronized lets only the first call set the time, so calls at t1
		// and then t2 keep t1.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
	}

	public static long getStartTime() {
		return startTime;
	}
}
