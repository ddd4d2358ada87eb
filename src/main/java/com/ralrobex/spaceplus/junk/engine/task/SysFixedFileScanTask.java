/*
 * Lists every direct child of the fixed folders under root as one item each, through item() rather
 * than addIfNotEmpty, so empty children are listed too.
 */
package com.ralrobex.spaceplus.junk.engine.task;

import android.content.Context;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.junk.engine.JunkItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds what the system leaves in fixed folders of the storage root: recovered fragments in
 * LOST.DIR and bug report and vendor log dumps. The folders themselves stay.
 */
public class SysFixedFileScanTask extends JunkScanTask {

	private static final String[] FOLDERS = {"LOST.DIR", "bugreports", "mtklog"};

	@Override
	protected int getTitle() {
		return R.string.junk_type_sys_fixed;
	}

	@Override
	public List<JunkItem> scan(Context context, File root) {
		List<JunkItem> out = new ArrayList<JunkItem>();
		for (String folder : FOLDERS) {
			// A folder that is missing gives null from listFiles and is skipped, so the scan never
			// fails on it.
			File[] children = new File(root, folder).listFiles();
			if (children != null) {
				for (File child : children) {
					// A child folder becomes one item as a whole; its contents are not looked at
					// here.
					out.add(item(child));
				}
			}
		}
		return out;
	}
}
