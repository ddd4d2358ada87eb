/*
 * Looks one level deep, at each folder directly in root's Android/data, and hands any "cache"
 * subfolder to the inherited addIfNotEmpty; nothing below that is walked here.
 */
package com.ralrobex.spaceplus.junk.engine.task;

import android.content.Context;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.junk.engine.JunkItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the apps' cache folders on the storage, Android/data/&lt;package&gt;/cache, that hold
 * anything.
 */
public class SdCardCacheScanTask extends JunkScanTask {

	@Override
	protected int getTitle() {
		return R.string.junk_type_sdcard_cache;
	}

	@Override
	public List<JunkItem> scan(Context context, File root) {
		List<JunkItem> out = new ArrayList<JunkItem>();
		// listFiles gives null when Android/data is missing or unreadable, and the result is then
		// an empty list.
		File[] apps = new File(root, "Android/data").listFiles();
		if (apps != null) {
			for (File app : apps) {
				File cache = new File(app, "cache");
				// A missing "cache" entry or a plain file of that name is skipped.
				if (cache.isDirectory()) {
					addIfNotEmpty(cache, out);
				}
			}
		}
		return out;
	}
}
