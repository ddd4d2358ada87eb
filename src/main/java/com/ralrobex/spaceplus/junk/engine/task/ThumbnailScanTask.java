/*
 * Reports the thumbnail folder as one single item through addIfNotEmpty, not file by file, and
 * only when the folder exists.
 */
package com.ralrobex.spaceplus.junk.engine.task;

import android.content.Context;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.junk.engine.JunkItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the gallery's thumbnail folder, DCIM/.thumbnails; the gallery makes them again as needed.
 */
public class ThumbnailScanTask extends JunkScanTask {

	@Override
	protected int getTitle() {
		return R.string.junk_type_thumbnail;
	}

	@Override
	public List<JunkItem> scan(Context context, File root) {
		List<JunkItem> out = new ArrayList<JunkItem>();
		File dir = new File(root, "DCIM/.thumbnails");
		// isDirectory is false for a missing path, so nothing is listed then.
		if (dir.isDirectory()) {
			addIfNotEmpty(dir, out);
		}
		return out;
	}
}
