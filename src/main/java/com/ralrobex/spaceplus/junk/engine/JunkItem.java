/*
 * An immutable record made by the scan tasks. size is measured once at scan time, and
 * JunkScanner.clean counts it as freed only if the file is gone.
 */
package com.ralrobex.spaceplus.junk.engine;

import java.io.File;

/**
 * One piece of junk a scan task found: a file or folder, its size in bytes and the string
 * resource naming its kind.
 */
public class JunkItem {

	public final File file;
	public final long size;
	public final int title;

	public JunkItem(File file, long size, int title) {
		this.file = file;
		this.size = size;
		this.title = title;
	}
}
