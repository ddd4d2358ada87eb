/*
 * Wraps MediaStore reads and updates of the private column, and one system setting, behind a
 * single helper per application context. Every call first probes whether the column exists.
 * Without it the writes do nothing, the checks answer false and the list comes back empty.
 * getPrivateFiles pairs the column query with FileDataManager.categoryOf to filter by category.
 */
package com.obdarel.filemanager.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.obdarel.filemanager.manager.FileDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The vendor ROM's privacy mode: files marked private carry tct_is_private = 1 in MediaStore and
 * are hidden while the mode is off. The mode is on while the system setting
 * "tct_privacy_mode" is 1; a MediaStore without the column does not support it (stock Android).
 */
public class PrivacyModeHelper {

	public static final String SETTING_PRIVACY_MODE = "tct_privacy_mode";
	public static final String COLUMN_PRIVATE = "tct_is_private";

	private static PrivacyModeHelper instance;

	private final Context context;

	private PrivacyModeHelper(Context context) {
		// Keeping the application context, when there is one, stops the singleton from holding on
		// to an activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PrivacyModeHelper getInstance(Context context) {
		// a new application (a new process, or a test) gets a helper of its own
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PrivacyModeHelper(context);
		}
		return instance;
	}

	/** Whether MediaStore has the private column. */
	public boolean isSupportInPrivacyMode() {
		Cursor cursor = null;
		try {
			// Selection "0" matches no row, so the query only tests whether the column exists; a
			// provider without it fails, and the catch answers false.
			cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
					new String[]{COLUMN_PRIVATE}, "0", null, null);
			return cursor != null;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean isInPrivacyMode() {
		// The support probe runs first and short-circuits the setting read. A missing setting
		// counts as 0, which means off.
		return isSupportInPrivacyMode()
				&& Settings.System.getInt(context.getContentResolver(), SETTING_PRIVACY_MODE, 0) == 1;
	}

	/** Marks (or unmarks) the paths private in MediaStore. */
	public void setFilePrivateFlag(String callerPackage, List<String> paths, boolean isPrivate) {
		if (!isSupportInPrivacyMode()) {
			return;
		}
		Uri uri = MediaStore.Files.getContentUri("external");
		ContentValues values = new ContentValues();
		values.put(COLUMN_PRIVATE, isPrivate ? 1 : 0);
		for (String path : paths) {
			// Each path is a separate update by exact _data match; a path MediaStore does not
			// index changes no row.
			context.getContentResolver().update(uri, values, "_data=?", new String[]{path});
		}
	}

	public boolean isPrivateFile(String callerPackage, String path) {
		if (!isSupportInPrivacyMode()) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
					new String[]{COLUMN_PRIVATE}, "_data=?", new String[]{path}, null);
			// Only a row holding 1 counts; no row or any other value means not private.
			return cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 1;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** The files marked private, of a category (FileDataManager.categoryOf; all when < 0). */
	public List<FileInfo> getPrivateFiles(int category) {
		List<FileInfo> files = new ArrayList<FileInfo>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
					new String[]{"_data", "mime_type"}, COLUMN_PRIVATE + " = ? and format != ?",
					new String[]{"1", "12289"}, null);
			while (cursor != null && cursor.moveToNext()) {
				File file = new File(cursor.getString(0));
				// A category below 0 keeps every private file; otherwise the path and the stored
				// MIME type decide the file's category.
				if (file.isFile() && (category < 0 || FileDataManager.categoryOf(file.getPath(), cursor.getString(1)) == category)) {
					FileInfo info = new FileInfo(context, file);
					info.setPrivateFile(true);
					files.add(info);
				}
			}
		} catch (Exception e) {
			// no private column: no private files
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A query that fails partway still returns what was collected before it failed, possibly
		// an empty list.
		return files;
	}
}
