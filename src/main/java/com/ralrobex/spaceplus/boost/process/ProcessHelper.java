/*
 * A stateless singleton over ActivityManager: getRunningProcesses feeds BoostScanTask, and kill
 * takes that scan's items back and asks the system to end their packages.
 */
package com.ralrobex.spaceplus.boost.process;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the running app processes from ActivityManager and frees background ones.
 */
public class ProcessHelper {

	private static final ProcessHelper instance = new ProcessHelper();

	private ProcessHelper() {
	}

	public static ProcessHelper getInstance() {
		return instance;
	}

	/** The running app processes the system reports; empty when it reports none. */
	public List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
		// Callers can iterate the result without a null check.
		return list == null ? new ArrayList<ActivityManager.RunningAppProcessInfo>() : list;
	}

	/** Kills the background processes of each item's packages; returns the memory they held. */
	public long kill(Context context, List<ProcessItem> items) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		long freed = 0;
		for (ProcessItem item : items) {
			for (String pkg : item.packages) {
				// killBackgroundProcesses works per package, so every package sharing the process
				// is asked. The call returns nothing, so whether it worked is not known here.
				am.killBackgroundProcesses(pkg);
			}
			// Adds the size taken at scan time whether or not the process actually ended; for
			// example, items of 30 MB and 12 MB return 42 MB.
			freed += item.memory;
		}
		return freed;
	}
}
