/*
 * Walks the tree and takes each regular file whose lowercased name ends in .apk, at its full size.
 */
package com.ralrobex.spaceplus.junk.engine.task;

import android.content.Context;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.junk.engine.JunkItem;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Finds installer files (.apk) left on the storage.
 */
public class ApkScanTask extends JunkScanTask {

	@Override
	protected int getTitle() {
		return R.string.junk_type_apk;
	}

	@Override
	public List<JunkItem> scan(Context context, File root) {
		return walk(root);
	}

	@Override
	protected boolean visit(File file, int depth, List<JunkItem> out) {
		if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".apk")) {
			// Unlike the folder tasks, this adds zero-byte files too, because it uses item
			// directly instead of addIfNotEmpty.
			out.add(item(file));
			return true;
		}
		return false;
	}
}
