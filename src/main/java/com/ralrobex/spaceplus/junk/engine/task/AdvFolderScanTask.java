/*
 * Walks the tree and takes a directory as junk when its lowercased name is one of the fixed names.
 * A matched empty folder is not listed, but it is still not entered.
 */
package com.ralrobex.spaceplus.junk.engine.task;

import android.content.Context;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.junk.engine.JunkItem;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Finds the folders where ad SDKs keep their downloaded ads (adcache, splashad, ...), anywhere on the
 * storage.
 */
public class AdvFolderScanTask extends JunkScanTask {

	private static final List<String> NAMES = Arrays.asList(
			"adcache", ".adcache", "ad_cache", "ads_cache", "adscache", "splashad", ".splashad");

	@Override
	protected int getTitle() {
		return R.string.junk_type_ad_folder;
	}

	@Override
	public List<JunkItem> scan(Context context, File root) {
		return walk(root);
	}

	@Override
	protected boolean visit(File file, int depth, List<JunkItem> out) {
		// Lowercasing with Locale.US keeps the match independent of the device language, so
		// "ADCache" matches "adcache".
		if (file.isDirectory() && NAMES.contains(file.getName().toLowerCase(Locale.US))) {
			addIfNotEmpty(file, out);
			// Returns true even when the folder was empty, so the walk never looks inside a
			// matched folder.
			return true;
		}
		return false;
	}
}
