package com.obdarel.filemanager.utils;

import android.content.Context;

import java.io.File;

/**
 * One file or folder row of the file lists. Grows with the file engine.
 */
public class FileInfo {

	private final File file;

	public FileInfo(Context context, File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
