/*
 * Counts the rows of one media type in the current safe box's file table and returns the count as
 * a bracketed label. countFilesAsync runs buildCountLabel on a shared pool of three threads. That
 * call opens the safe database at a path read from preferences, queries by type, closes the cursor
 * and database, and formats the result. The callback is called on that pool thread, not on the
 * caller's thread.
 */
package com.obdarel.filemanager.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdarel.filemanager.utils.SharedPreferenceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileTypeCounter {
	/**
	 * Eagerly created singleton, so every caller shares the one thread pool below.
	 */
	private static FileTypeCounter instance = new FileTypeCounter();
	private HashMap<String, Long> cache = new HashMap<String, Long>();
	private ExecutorService executor = Executors.newFixedThreadPool(3);

	private FileTypeCounter() {
	}

	public static FileTypeCounter getInstance() {
		return instance;
	}

	/**
	 * Returns at once; callback.onResult runs later on a pool thread, so a caller that touches
	 * views must switch threads itself.
	 */
	public void countFilesAsync(final int type, final Context context, final ResultCallback callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				String info = buildCountLabel(type, context);
				callback.onResult(info);
			}
		});

	}

	public interface ResultCallback {
		public void onResult(String info);
	}

	/**
	 * Any type other than the four listed leaves count at 0 and gives "(0)"; a type with five
	 * stored rows gives "(5)".
	 */
	protected String buildCountLabel(int mediaType, Context context) {
		int count = 0;
		switch (mediaType) {
		case SafeBoxManager.TYPE_DOCUMENT:
			count = countFilesOfType(mediaType, context);
			break;
		case SafeBoxManager.TYPE_AUDIO:
			count = countFilesOfType(mediaType, context);
			break;
		case SafeBoxManager.TYPE_PICTURE:
			count = countFilesOfType(mediaType, context);
			break;
		case SafeBoxManager.TYPE_VIDEO:
			count = countFilesOfType(mediaType, context);
			break;
		}
		return "(" + count + ")";
	}

	private int countFilesOfType(int type, Context context) {
		int count = 0;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String safeRoot = SharedPreferenceUtils.getCurrentSafeRoot(context);
		String safeName = SharedPreferenceUtils.getCurrentSafeName(context);
		try {
			// The name is built as root + separator + name + separator, and SafeDatabaseHelper
			// appends msb.db, so root /a and name b give /a/b/msb.db.
			SafeDatabaseHelper helper = new SafeDatabaseHelper(context, safeRoot + File.separator + safeName + File.separator);
			db = helper.getWritableDatabase();

			String[] projection = {
				SafeDatabaseHelper.COLUMN_FILE_THUMBPATH
			};
			StringBuilder selection = new StringBuilder();

			// The type constant is written into the filter as a plain number, for example ft =
			// followed by TYPE_AUDIO's value; an unmatched type leaves the selection empty, which
			// query treats as having no WHERE clause.
			if (type == SafeBoxManager.TYPE_DOCUMENT) {
				selection.append(SafeDatabaseHelper.COLUMN_FILE_TYPE + " = " + SafeBoxManager.TYPE_DOCUMENT);
			} else if (SafeBoxManager.TYPE_AUDIO == type) {
				selection.append(SafeDatabaseHelper.COLUMN_FILE_TYPE + " = " + SafeBoxManager.TYPE_AUDIO);
			} else if (SafeBoxManager.TYPE_PICTURE == type) {
				selection.append(SafeDatabaseHelper.COLUMN_FILE_TYPE + " = " + SafeBoxManager.TYPE_PICTURE);
			} else if (SafeBoxManager.TYPE_VIDEO == type) {
				selection.append(SafeDatabaseHelper.COLUMN_FILE_TYPE + " = " + SafeBoxManager.TYPE_VIDEO);
			}

			cursor = db.query(SafeDatabaseHelper.TABLE_FILE, projection, selection.toString(), null, null, null, null);
			if (cursor != null) {
				// Only the row count is used; the single thumb-path column keeps each returned row
				// narrow.
				count = cursor.getCount();
				cursor.close();
				cursor = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
				cursor = null;
			}
			// The database is closed on every path, so each call leaves no handle open.
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return count;
	}
}
