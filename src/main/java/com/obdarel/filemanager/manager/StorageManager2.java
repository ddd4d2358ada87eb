package com.obdarel.filemanager.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The storage volumes the file screens show: the phone storage, an SD card and a USB (OTG)
 * drive. refresh() reads the mounted shared volumes again, e.g. after a mount. Grows with the
 * file engine.
 */
public class StorageManager2 {

	private static StorageManager2 instance;

	private String phonePath;
	private String sdPath;
	private String otgPath;

	private StorageManager2() {
	}

	public static synchronized StorageManager2 getInstance() {
		if (instance == null) {
			instance = new StorageManager2();
		}
		return instance;
	}

	/**
	 * The app's folder on each mounted shared volume, cut at "/Android/", gives the volume's
	 * root; the first is the phone storage, then an SD card, then an OTG drive.
	 */
	public synchronized void refresh(Context context) {
		phonePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		sdPath = null;
		otgPath = null;
		File[] dirs = context.getExternalFilesDirs(null);
		for (int i = 1; dirs != null && i < dirs.length; i++) {
			if (dirs[i] == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
				continue;
			}
			String path = dirs[i].getAbsolutePath();
			int cut = path.indexOf("/Android/");
			String root = cut > 0 ? path.substring(0, cut) : path;
			if (sdPath == null) {
				sdPath = root;
			} else if (otgPath == null) {
				otgPath = root;
			}
		}
	}

	public synchronized String getPhonePath() {
		return phonePath;
	}

	public synchronized String getSdPath() {
		return sdPath;
	}

	public synchronized String getOtgPath() {
		return otgPath;
	}

	/** Whether path is the root of one of the volumes. */
	public synchronized boolean isStorageRoot(String path) {
		return path != null && (path.equals(phonePath) || path.equals(sdPath) || path.equals(otgPath));
	}
}
