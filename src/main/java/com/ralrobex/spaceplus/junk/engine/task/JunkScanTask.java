/*
 * Subclasses implement scan, the ones here by calling walk and overriding visit. walk lists the
 * tree depth first from the root, with depth 1 for the root's direct children, and hands each
 * entry to visit before deciding whether to go into it. item and addIfNotEmpty turn a hit into a
 * JunkItem, sized by FileUtils and titled with the subclass's string.
 */
package com.ralrobex.spaceplus.junk.engine.task;

import android.content.Context;

import com.obdarel.filemanager.utils.FileUtils;
import com.ralrobex.spaceplus.junk.engine.JunkItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the junk scan tasks: each finds one kind of junk under the storage root. The tree walk
 * leaves out the root's Android folder, whose app caches SdCardCacheScanTask covers.
 */
public abstract class JunkScanTask {

	/** The string resource naming what this task finds. */
	protected abstract int getTitle();

	public abstract List<JunkItem> scan(Context context, File root);

	/**
	 * Called for every file and folder below the root; returns true when it took the file as
	 * junk, and the walk then does not enter it.
	 */
	protected boolean visit(File file, int depth, List<JunkItem> out) {
		return false;
	}

	protected List<JunkItem> walk(File root) {
		List<JunkItem> out = new ArrayList<JunkItem>();
		walk(root, 1, out);
		return out;
	}

	private void walk(File dir, int depth, List<JunkItem> out) {
		File[] children = dir.listFiles();
		// A folder that cannot be listed gives null and is skipped.
		if (children == null) {
			return;
		}
		for (File child : children) {
			// The check runs only at depth 1, so an Android folder deeper in the tree is still
			// walked.
			if (depth == 1 && child.getName().equals("Android")) {
				continue;
			}
			// Only directories are walked into, so files that visit rejects are simply passed
			// over.
			if (!visit(child, depth, out) && child.isDirectory()) {
				walk(child, depth + 1, out);
			}
		}
	}

	protected JunkItem item(File file) {
		return new JunkItem(file, FileUtils.getSize(file), getTitle());
	}

	/** Adds the file when it holds any bytes. */
	protected void addIfNotEmpty(File file, List<JunkItem> out) {
		JunkItem item = item(file);
		// A size of 0 keeps empty folders and files out of the results.
		if (item.size > 0) {
			out.add(item);
		}
	}

}
