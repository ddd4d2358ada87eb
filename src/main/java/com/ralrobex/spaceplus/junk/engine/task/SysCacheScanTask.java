/*
 * Lists each top-level entry of the app's own cache directory as its own item through
 * addIfNotEmpty. The root argument is not used.
 */
package com.ralrobex.spaceplus.junk.engine.task;

import android.content.Context;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.junk.engine.JunkItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds what this app holds in its internal cache folder, the one system cache an app may
 * clear by itself.
 */
public class SysCacheScanTask extends JunkScanTask {

	@Override
	protected int getTitle() {
		return R.string.junk_type_sys_cache;
	}

	@Override
	public List<JunkItem> scan(Context context, File root) {
		List<JunkItem> out = new ArrayList<JunkItem>();
		// Null when the cache directory cannot be listed, which leaves the result empty.
		File[] children = context.getCacheDir().listFiles();
		if (children != null) {
			for (File child : children) {
				addIfNotEmpty(child, out);
			}
		}
		return out;
	}
}
