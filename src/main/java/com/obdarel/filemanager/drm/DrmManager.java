/*
 * A lazily created singleton whose answers are fixed. DRM files are recognised by name alone, no
 * path is ever a DRM folder or has rights, and info and constraint queries return empty
 * ContentValues. getMethod maps a MIME type to the DrmStore action used for it.
 */
package com.obdarel.filemanager.drm;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmStore;

import java.util.Locale;

/**
 * The app's view of OMA DRM content. The vendor DRM service is not there on stock Android
 * (drmType 0: neither forward-lock 10 nor separate delivery 20), so DRM files are known by their
 * extension (.dcf, .dm) and hold no rights; the detail screen then shows no DRM rows.
 */
public class DrmManager {

	public static final int RIGHTS_VALID = 0;
	public static final int RIGHTS_INVALID = 1;
	public static final int RIGHTS_EXPIRED = 2;
	public static final int RIGHTS_NOT_ACQUIRED = 3;
	public static final int RIGHTS_PENDING = 4;
	public static final String RIGHT_URL_KEY = "rights_issuer";
	public static final String CONSTRAINT_TYPE_KEY = "constraint_type";

	/**
	 * Public and mutable, so other code can change it; nothing in this class reads it.
	 */
	public static int drmType = 0;

	private static DrmManager instance;

	private DrmManager() {
	}

	/**
	 * The method is synchronized so concurrent first calls still create a single instance; the
	 * context is not kept.
	 */
	public static synchronized DrmManager getInstance(Context context) {
		if (instance == null) {
			instance = new DrmManager();
		}
		return instance;
	}

	/** Whether a folder holds only DRM content; no such folder without the vendor service. */
	public boolean isDrmFolder(String path) {
		return false;
	}

	public static boolean isDrmFile(String name) {
		if (name == null) {
			return false;
		}
		// Locale.ROOT makes the case folding independent of the device language, so a locale such
		// as Turkish cannot change how "I" lowers.
		String lower = name.toLowerCase(Locale.ROOT);
		// For example, "Song.DCF" and "clip.dm" give true, while "clip.dmx" gives false. Full
		// paths work the same way because only the ending is checked.
		return lower.endsWith(".dcf") || lower.endsWith(".dm");
	}

	public boolean hasRights(String path) {
		return false;
	}

	public int getRightsStatus(String path) {
		return RIGHTS_NOT_ACQUIRED;
	}

	public ContentValues getInfoValues(String path) {
		return new ContentValues();
	}

	/**
	 * method is expected to be a value from getMethod; it is not read here.
	 */
	public ContentValues getConstraints(String path, int method) {
		return new ContentValues();
	}

	public boolean isForwardable(String path) {
		// A file is forwardable exactly when it lacks a DRM extension. For example, "/x/a.dm"
		// gives false and "/x/a.mp3" gives true; a null path gives true.
		return !isDrmFile(path);
	}

	/** The DRM action a type is used with: 1 play (audio, video), 7 display (images), 0 none. */
	public static int getMethod(String mime) {
		if (mime == null) {
			return 0;
		}
		// For example, "video/mp4" gives PLAY, "image/png" gives DISPLAY, and "text/plain" gives
		// 0.
		if (mime.startsWith("audio/") || mime.startsWith("video/")) {
			return DrmStore.Action.PLAY;
		}
		return mime.startsWith("image/") ? DrmStore.Action.DISPLAY : 0;
	}
}
