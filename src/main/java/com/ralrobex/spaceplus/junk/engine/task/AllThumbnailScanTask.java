/*
 * Uses the base walk and takes any directory named .thumbnails, in any letter case, at any depth
 * outside the root's Android folder.
 */
package com.ralrobex.spaceplus.junk.engine.task;

import android.content.Context;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.junk.engine.JunkItem;

import java.io.File;
import java.util.List;

/**
 * Finds every .thumbnails folder on the storage, not only the gallery's.
 */
public class AllThumbnailScanTask extends JunkScanTask {

	@Override
	protected int getTitle() {
		return R.string.junk_type_all_thumbnail;
	}

	@Override
	public List<JunkItem> scan(Context context, File root) {
		return walk(root);
	}

	@Override
	protected boolean visit(File file, int depth, List<JunkItem> out) {
		if (file.isDirectory() && file.getName().equalsIgnoreCase(".thumbnails")) {
			addIfNotEmpty(file, out);
			// Returning true stops the walk at this folder, so .thumbnails folders nested inside
			// it are not listed separately. Empty ones are skipped.
			return true;
		}
		return false;
	}
}
