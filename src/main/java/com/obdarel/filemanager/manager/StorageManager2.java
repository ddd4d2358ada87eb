/*
 * Finds the SD card and OTG roots from the app's external files folders and caches them until
 * refresh() runs again, while the phone root is asked of Environment on every call. The many
 * same-result getters all end in getPhonePath, getSdPath or getOtgPath; the path tests build on
 * isUnder, and the size helpers ask StatFs directly. Getters that read the cached roots are
 * synchronized with refresh, so a reader never sees a refresh half done.
 */
package com.obdarel.filemanager.manager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.obdarel.filemanager.FileManagerApplication;

import java.io.File;

/**
 * The storage volumes the file screens show: the phone storage (also called internal or
 * primary), an SD card (secondary, "external storage") and a USB (OTG) drive (the "external"
 * bar of the home screen), with their sizes. refresh() reads the mounted shared volumes again,
 * e.g. after a mount; the first use reads them.
 */
public class StorageManager2 {

	public static final String SEPARATOR = File.separator;

	private static StorageManager2 instance;

	private String sdPath;
	private String otgPath;
	private boolean loaded;

	private StorageManager2() {
	}

	public static synchronized StorageManager2 getInstance() {
		if (instance == null) {
			instance = new StorageManager2();
		}
		return instance;
	}

	public void init(Context context) {
		refresh(context);
	}

	/**
	 * The app's folder on each mounted shared volume, cut at "/Android/", gives the volume's
	 * root; the first is the phone storage, then an SD card, then an OTG drive.
	 */
	public synchronized void refresh(Context context) {
		// Set first so that ensureLoaded does not refresh again. Both roots are cleared, so a
		// volume that is no longer mounted drops out.
		loaded = true;
		sdPath = null;
		otgPath = null;
		File[] dirs = context.getExternalFilesDirs(null);
		// Index 0 is the primary storage and is skipped. Of the mounted later entries the first
		// becomes the SD card and the second the OTG drive; any further ones are ignored.
		for (int i = 1; dirs != null && i < dirs.length; i++) {
			if (dirs[i] == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
				continue;
			}
			String path = dirs[i].getAbsolutePath();
			int cut = path.indexOf("/Android/");
			// Example: /storage/X/Android/data/... gives /storage/X. A path without "/Android/" is
			// kept whole.
			String root = cut > 0 ? path.substring(0, cut) : path;
			if (sdPath == null) {
				sdPath = root;
			} else if (otgPath == null) {
				otgPath = root;
			}
		}
	}

	/**
	 * Reads the roots on first use for callers that never called init, using the application
	 * instance as the context.
	 */
	private synchronized void ensureLoaded() {
		if (!loaded) {
			refresh(FileManagerApplication.getInstance());
		}
	}

	/** The primary shared storage, read each time. */
	public String getPhonePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public String getInternalPath() {
		return getPhonePath();
	}

	public String getInternalStoragePath() {
		return getPhonePath();
	}

	public String getPrimaryPath() {
		return getPhonePath();
	}

	public String getPhoneStoragePath() {
		return getPhonePath();
	}

	public synchronized String getSdPath() {
		ensureLoaded();
		return sdPath;
	}

	public String getSdCardPath() {
		return getSdPath();
	}

	public String getSecondaryPath() {
		return getSdPath();
	}

	public String getExternalStoragePath() {
		return getSdPath();
	}

	public synchronized String getOtgPath() {
		ensureLoaded();
		return otgPath;
	}

	public String getUsbOtgPath() {
		return getOtgPath();
	}

	public String getExternalPath() {
		return getOtgPath();
	}

	public boolean isPrimaryMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public boolean isSdMounted() {
		return getSdPath() != null;
	}

	public boolean isSecondaryMounted() {
		return isSdMounted();
	}

	public boolean hasExternalStorage() {
		return isSdMounted();
	}

	public boolean isOtgMounted() {
		return getOtgPath() != null;
	}

	public boolean isExternalMounted() {
		return isOtgMounted();
	}

	/** Whether path is the root of a mounted volume. */
	public boolean isStoragePath(String path) {
		// Only exact matches count, so a folder inside a volume is not a storage path. A null SD
		// or OTG root never equals a non-null path.
		return path != null && (path.equals(getPhonePath()) || path.equals(getSdPath()) || path.equals(getOtgPath()));
	}

	public boolean isStorageRoot(String path) {
		return isStoragePath(path);
	}

	public boolean isRootPath(String path) {
		return isStoragePath(path);
	}

	/** Whether path lies on a mounted volume. */
	public boolean isMountedPath(String path) {
		return isInternal(path) || isSdCard(path) || isUsbOtg(path);
	}

	public boolean isInternal(String path) {
		return isUnder(path, getPhonePath());
	}

	public boolean isSdCard(String path) {
		return isUnder(path, getSdPath());
	}

	public boolean isUsbOtg(String path) {
		return isUnder(path, getOtgPath());
	}

	/** The root of the volume path lies on, or null. */
	public String getRootOf(String path) {
		// The SD card and OTG roots are tried before the phone root; a path on none of them gives
		// null.
		if (isSdCard(path)) {
			return getSdPath();
		}
		if (isUsbOtg(path)) {
			return getOtgPath();
		}
		return isInternal(path) ? getPhonePath() : null;
	}

	private static boolean isUnder(String path, String root) {
		// The added separator keeps a sibling such as /storage/X1 from counting as under
		// /storage/X.
		return path != null && root != null && (path.equals(root) || path.startsWith(root + SEPARATOR));
	}

	/** Bytes of the volume path lies on; 0 when it cannot be read. */
	public static long getTotalSize(String path) {
		try {
			// StatFs throws for a path it cannot read, such as one that does not exist, and that
			// case reports 0 bytes.
			return new StatFs(path).getTotalBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Bytes free for the app on the volume path lies on; 0 when it cannot be read. */
	public static long getAvailableSize(String path) {
		try {
			return new StatFs(path).getAvailableBytes();
		} catch (Exception e) {
			return 0;
		}
	}
}
