/*
 * Gathers a path and, for a folder, every path under it, then asks MediaScannerConnection to scan
 * them all in one call with no mime types and no completion callback.
 */
package com.obdarel.filemanager.manager;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells MediaStore about files the app has made, moved or deleted, so the category lists (read
 * from MediaStore) follow: each path, and everything in a folder, is handed to the media scanner,
 * which indexes what exists and drops rows of what is gone.
 */
public class MediaScanHelper {

	private final Context context;

	public MediaScanHelper(Context context) {
		// Keeps the application context when there is one, so a helper made from an activity does
		// not hold on to that activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void scanPath(String path) {
		List<String> paths = new ArrayList<String>();
		collect(new File(path), paths);
		MediaScannerConnection.scanFile(context, paths.toArray(new String[paths.size()]), null, null);
	}

	public void scanPaths(List<String> paths) {
		for (String path : paths) {
			scanPath(path);
		}
	}

	private static void collect(File file, List<String> paths) {
		paths.add(file.getAbsolutePath());
		// A path that no longer exists is not a directory, so only that path itself is scanned.
		// For a folder the walk is depth first, with each parent added before its children.
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				collect(child, paths);
			}
		}
	}
}
