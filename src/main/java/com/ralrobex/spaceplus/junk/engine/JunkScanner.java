/*
 * Collects the results of every task and of UninstallResidualHelper into one list. It sorts the
 * list by path length and keeps an item only when no kept item equals it or contains it. clean
 * deletes recursively and checks each item afterwards, so the number it returns reflects what
 * actually left the disk.
 */
package com.ralrobex.spaceplus.junk.engine;

import android.content.Context;
import android.os.Environment;

import com.ralrobex.spaceplus.junk.engine.task.AdvFolderScanTask;
import com.ralrobex.spaceplus.junk.engine.task.AllThumbnailScanTask;
import com.ralrobex.spaceplus.junk.engine.task.ApkScanTask;
import com.ralrobex.spaceplus.junk.engine.task.JunkScanTask;
import com.ralrobex.spaceplus.junk.engine.task.RubbishFileScanTask;
import com.ralrobex.spaceplus.junk.engine.task.SdCardCacheScanTask;
import com.ralrobex.spaceplus.junk.engine.task.SysCacheScanTask;
import com.ralrobex.spaceplus.junk.engine.task.SysFixedFileScanTask;
import com.ralrobex.spaceplus.junk.engine.task.ThumbnailScanTask;
import com.ralrobex.spaceplus.junk.view.uninstall.UninstallResidualHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Runs every junk scan task over the external storage, adds the leftovers of packages that are not
 * installed (UninstallResidualHelper), and cleans what they found. Where two
 * tasks find nested paths (a log file inside an ad folder) only the outer one is kept, so each
 * byte counts once.
 */
public class JunkScanner {

	/**
	 * One shared set of task instances, reused by every scan.
	 */
	private static final JunkScanTask[] TASKS = {
			new SysCacheScanTask(), new SdCardCacheScanTask(), new ThumbnailScanTask(), new AllThumbnailScanTask(),
			new AdvFolderScanTask(), new SysFixedFileScanTask(), new ApkScanTask(), new RubbishFileScanTask()};

	public static List<JunkItem> scan(Context context) {
		return scan(context, Environment.getExternalStorageDirectory());
	}

	/**
	 * Runs the tasks in array order and then the residual search, and only after that removes
	 * nested and duplicate items.
	 */
	public static List<JunkItem> scan(Context context, File root) {
		List<JunkItem> found = new ArrayList<JunkItem>();
		for (JunkScanTask task : TASKS) {
			found.addAll(task.scan(context, root));
		}
		found.addAll(UninstallResidualHelper.findAll(root));
		// Outer paths first (stable, so an earlier task wins a tie), then drop what they contain.
		Collections.sort(found, new Comparator<JunkItem>() {
			@Override
			public int compare(JunkItem a, JunkItem b) {
				// Path length stands in for depth: a parent's path is always shorter than its
				// children's, so the parent is kept first.
				return a.file.getPath().length() - b.file.getPath().length();
			}
		});
		List<JunkItem> items = new ArrayList<JunkItem>();
		for (JunkItem item : found) {
			// Each item is checked against every item kept so far. For example, /sd/ads and
			// /sd/ads/x.log leave only /sd/ads.
			if (!isInside(item, items)) {
				items.add(item);
			}
		}
		return items;
	}

	private static boolean isInside(JunkItem item, List<JunkItem> outer) {
		String path = item.file.getPath();
		for (JunkItem o : outer) {
			String p = o.file.getPath();
			// The separator check stops /sd/ad from absorbing the sibling /sd/adcache, which only
			// shares a prefix.
			if (path.equals(p) || path.startsWith(p + File.separator)) {
				return true;
			}
		}
		return false;
	}

	public static long getTotalSize(List<JunkItem> items) {
		long total = 0;
		for (JunkItem item : items) {
			total += item.size;
		}
		return total;
	}

	/** Deletes the items; returns the bytes of those that are gone afterwards. */
	public static long clean(List<JunkItem> items) {
		long freed = 0;
		for (JunkItem item : items) {
			delete(item.file);
			// Existence decides rather than the result of delete, so a folder that kept some
			// children adds nothing even if part of it was removed.
			if (!item.file.exists()) {
				freed += item.size;
			}
		}
		return freed;
	}

	private static void delete(File file) {
		// listFiles returns null for plain files, so the recursion stops there. Children are
		// deleted first, because a folder must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
