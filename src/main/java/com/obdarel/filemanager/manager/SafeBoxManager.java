package com.obdarel.filemanager.manager;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * State the safe-box screens share: the file category shown inside the current safe and the
 * safe's state (0 closed, 1 open).
 */
public class SafeBoxManager {

	public static int currentSafeCategory = -1;
	public static int safeBoxState = 0;

	/**
	 * Forgets a file of the safe: drops its rows (by path in the safe) from the file table of the
	 * safe holding it, the nearest folder above it with a msb.db.
	 */
	public static void removeFile(Activity activity, String path) {
		for (File dir = new File(path).getParentFile(); dir != null; dir = dir.getParentFile()) {
			if (new File(dir, "msb.db").exists()) {
				SQLiteDatabase db = new SafeDatabaseHelper(activity, dir.getAbsolutePath() + "/").getWritableDatabase();
				db.delete(SafeDatabaseHelper.TABLE_FILE, SafeDatabaseHelper.COLUMN_FILE_DST + "=?", new String[]{path});
				db.close();
				return;
			}
		}
	}
}
