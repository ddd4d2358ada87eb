/*
 * Builds the boost list in three passes. It filters the running processes, then fetches memory for
 * all chosen pids in one ActivityManager call, then pairs each process with its memory by index
 * and a label from PackageManager. The background list, the pids array and the memory array share
 * one order, and the index pairing depends on that.
 */
package com.ralrobex.spaceplus.boost.engine.scan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.ralrobex.spaceplus.boost.process.ProcessHelper;
import com.ralrobex.spaceplus.boost.process.ProcessItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the processes a boost can free: the running processes of other apps that are in the
 * background (importance service or lower), each with the memory the system reports for it.
 */
public class BoostScanTask {

	public List<ProcessItem> scan(Context context) {
		List<ActivityManager.RunningAppProcessInfo> background = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (ActivityManager.RunningAppProcessInfo info : ProcessHelper.getInstance().getRunningProcesses(context)) {
			// The prefix match on this app's package name also skips its own processes whose names
			// add a ":" suffix.
			boolean own = info.processName != null && info.processName.startsWith(context.getPackageName());
			// Importance values grow as a process matters less. So >= IMPORTANCE_SERVICE keeps
			// service, cached and empty processes and drops foreground and visible ones.
			if (!own && info.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				background.add(info);
			}
		}
		int[] pids = new int[background.size()];
		for (int i = 0; i < pids.length; i++) {
			pids[i] = background.get(i).pid;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// No call is made for an empty pid array. memory stays null, the next loop does not run,
		// and the list comes back empty.
		Debug.MemoryInfo[] memory = pids.length == 0 ? null : am.getProcessMemoryInfo(pids);

		List<ProcessItem> items = new ArrayList<ProcessItem>();
		for (int i = 0; i < pids.length; i++) {
			ActivityManager.RunningAppProcessInfo info = background.get(i);
			// Falls back to the process name when the system gives no package list, so packages
			// always has at least one entry.
			String[] packages = info.pkgList != null && info.pkgList.length > 0 ? info.pkgList : new String[]{info.processName};
			// getTotalPss is in KB.
			long bytes = memory != null && i < memory.length && memory[i] != null ? memory[i].getTotalPss() * 1024L : 0;
			items.add(new ProcessItem(info.processName, packages, label(context, packages[0]), bytes));
		}
		return items;
	}

	/**
	 * Returns the package name itself when PackageManager does not know it, for example when a
	 * process name is used as the package.
	 */
	private static String label(Context context, String pkg) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return pkg;
		}
	}
}
