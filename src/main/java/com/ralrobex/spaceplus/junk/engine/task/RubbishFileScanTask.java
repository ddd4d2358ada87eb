/*
 * Decides entry by entry what counts as rubbish while the inherited walk goes through everything
 * under root. visit adds each match to the shared output list and returns whether it added one.
 */
package com.ralrobex.spaceplus.junk.engine.task;

import android.content.Context;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.junk.engine.JunkItem;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Finds temporary and log files, empty files (but .nomedia) and empty folders below the storage
 * root's own folders (those, such as Music or DCIM, stay even when empty).
 */
public class RubbishFileScanTask extends JunkScanTask {

	private static final String[] EXTENSIONS = {".tmp", ".temp", ".log"};

	@Override
	protected int getTitle() {
		return R.string.junk_type_rubbish;
	}

	@Override
	public List<JunkItem> scan(Context context, File root) {
		return walk(root);
	}

	@Override
	protected boolean visit(File file, int depth, List<JunkItem> out) {
		if (file.isDirectory()) {
			String[] children = file.list();
			// A folder is listed only above depth 1 and only when list() gives an empty array. A
			// null from list(), for a folder that cannot be read, keeps it out.
			if (depth > 1 && children != null && children.length == 0) {
				out.add(item(file));
				return true;
			}
			return false;
		}
		// Locale.US keeps the lowercasing the same under any default locale, so "APP.LOG" still
		// ends with ".log".
		String name = file.getName().toLowerCase(Locale.US);
		// .nomedia is an empty marker that hides a folder from the gallery.
		boolean rubbish = file.length() == 0 && !name.equals(".nomedia");
		// Any file with one of these endings counts whatever its size. For example, a 5 KB "a.log"
		// is rubbish just as a 0-byte "notes.txt" is.
		for (String ext : EXTENSIONS) {
			rubbish |= name.endsWith(ext);
		}
		if (rubbish) {
			out.add(item(file));
		}
		return rubbish;
	}
}
