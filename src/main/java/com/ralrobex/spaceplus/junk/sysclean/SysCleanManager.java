/*
 * An eager singleton that keeps one helper reference, which stays null until setHelper is called
 * in that process. getProcessName is static and separate: it finds the calling process's own pid
 * among the running processes that ProcessHelper reports.
 */
package com.ralrobex.spaceplus.junk.sysclean;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.ralrobex.spaceplus.boost.process.ProcessHelper;

/**
 * Holds the system-clean helper of the process that cleans system caches (the app's ":access"
 * process) and tells a process its own name.
 */
public class SysCleanManager {

	private static final SysCleanManager instance = new SysCleanManager();
	/**
	 * Null until setHelper runs; setHelper replaces any earlier helper, and nothing here
	 * synchronizes access.
	 */
	private SysCleanHelper helper;

	private SysCleanManager() {
	}

	public static SysCleanManager getInstance() {
		return instance;
	}

	/** The name of the calling process, or null when the system does not list it. */
	public static String getProcessName(Context context) {
		int pid = Process.myPid();
		// A linear scan that returns the first entry whose pid matches this process.
		for (ActivityManager.RunningAppProcessInfo info : ProcessHelper.getInstance().getRunningProcesses(context)) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	public void setHelper(SysCleanHelper helper) {
		this.helper = helper;
	}

	public SysCleanHelper getHelper() {
		return helper;
	}
}
