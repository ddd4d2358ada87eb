/*
 * Moves files between ordinary folders and a safe's files folder and keeps the safe's database in
 * step. addFile moves a file in and inserts its ff row plus a move-in log row, getFiles lists the
 * rows' current paths, and removeFile looks a row up by its current path, moves the file back and
 * deletes the row. Every method opens its own writable database through SafeDatabaseHelper and
 * closes it before returning. After each move the media scanner is pointed at the path that
 * changed, so MediaStore drops the file or picks it up.
 */
package com.obdarel.filemanager.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.FileUtils;
import com.obdarel.filemanager.utils.SafeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of a safe box and the state the safe-box screens share: the file category shown
 * inside the current safe and the safe's state (0 closed, 1 open). A file added to a safe moves
 * into the safe's "files" folder and gets a row in msb.db's table ff (its type, where it came
 * from, where it lies now); each move in or out is logged in table mf (op 1 in, 2 out). Removing
 * a file from the safe moves it back where it came from.
 */
public class SafeBoxManager {

	/**
	 * -1 means no category is chosen yet; the methods of this class neither read nor write it.
	 */
	public static int currentSafeCategory = -1;
	public static int safeBoxState = 0;

	/** The safe's file types, as CategoryAdapter2's tiles and FileTypeCounter number them. */
	public static final int TYPE_DOCUMENT = 0;
	public static final int TYPE_AUDIO = 1;
	public static final int TYPE_PICTURE = 2;
	public static final int TYPE_VIDEO = 3;
	/** The FileCategoryStats category of each safe type, by type. */
	public static final int[] TYPE_CATEGORIES = {FileCategoryStats.DOCUMENTS, FileCategoryStats.AUDIO,
			FileCategoryStats.IMAGES, FileCategoryStats.VIDEOS};

	private static final int OP_MOVE_IN = 1;
	private static final int OP_MOVE_OUT = 2;

	/** The security question of the safe at safePath ("" when it has none). */
	public static String getSafeQuestion(Activity activity, String safePath) {
		return SafeUtils.readKey(safePath).getProperty(SafeUtils.KEY_QUESTION, "");
	}

	/** The safe type of a file by its kind (-1: the safe keeps no such file). */
	public static int getSafeFileType(String path) {
		// Only the name is used, since the mime argument is null. Example: if categoryOf gives
		// FileCategoryStats.AUDIO, the loop below stops at index 1 and returns TYPE_AUDIO; a
		// category missing from TYPE_CATEGORIES gives -1.
		int category = FileDataManager.categoryOf(path, null);
		for (int type = 0; type < TYPE_CATEGORIES.length; type++) {
			if (TYPE_CATEGORIES[type] == category) {
				return type;
			}
		}
		return -1;
	}

	private static SQLiteDatabase open(Context context, String safePath) {
		// The helper gets the safe folder with a trailing separator.
		return new SafeDatabaseHelper(context, safePath + File.separator).getWritableDatabase();
	}

	/**
	 * Moves the file into the safe at safePath and records it. False when it is no file of a safe
	 * type or cannot be moved.
	 */
	public static boolean addFile(Context context, String safePath, File file) {
		int type = getSafeFileType(file.getName());
		if (type < 0 || !file.isFile()) {
			return false;
		}
		File folder = new File(safePath, SafeUtils.FILES_FOLDER);
		folder.mkdirs();
		// freeName picks a name not yet taken in the safe folder, so an added file never
		// overwrites another with the same name.
		File target = FileUtils.freeName(folder, file.getName());
		// Size and time are read before the move, because afterwards this File still names the old
		// path, where nothing is left.
		long size = file.length();
		long modified = file.lastModified();
		// Nothing has been written to the database yet, so a failed move leaves no record.
		if (!move(file, target)) {
			return false;
		}
		long now = System.currentTimeMillis();
		SQLiteDatabase db = open(context, safePath);
		try {
			ContentValues values = new ContentValues();
			values.put(SafeDatabaseHelper.COLUMN_FILE_TYPE, type);
			// Web id, path type and sync status start at 0 for every added file. Last-modify keeps
			// the source's time, while create time is now, which is the order getFiles sorts by.
			values.put(SafeDatabaseHelper.COLUMN_FILE_WEBID, 0);
			values.put(SafeDatabaseHelper.COLUMN_FILE_SRC, file.getAbsolutePath());
			values.put(SafeDatabaseHelper.COLUMN_FILE_DST, target.getAbsolutePath());
			values.put(SafeDatabaseHelper.COLUMN_FILE_FILENAME, file.getName());
			values.put(SafeDatabaseHelper.COLUMN_FILE_SIZE, size);
			values.put(SafeDatabaseHelper.COLUMN_FILE_SRCTIME, modified);
			values.put(SafeDatabaseHelper.COLUMN_FILE_PATHTYPE, 0);
			values.put(SafeDatabaseHelper.COLUMN_FILE_SYNSTATUS, 0);
			values.put(SafeDatabaseHelper.COLUMN_FILE_CREATETIME, now);
			values.put(SafeDatabaseHelper.COLUMN_FILE_LASTMODIFY, modified);
			db.insert(SafeDatabaseHelper.TABLE_FILE, null, values);
			log(db, type, file.getAbsolutePath(), target.getAbsolutePath(), OP_MOVE_IN);
		} finally {
			db.close();
		}
		// the media store forgets the file where it was
		new MediaScanHelper(context).scanPath(file.getAbsolutePath());
		return true;
	}

	/** The safe's files of a type (all types when type < 0), newest first. */
	public static List<FileInfo> getFiles(Context context, String safePath, int type) {
		List<FileInfo> files = new ArrayList<FileInfo>();
		SQLiteDatabase db = open(context, safePath);
		Cursor cursor = null;
		try {
			// Only the destination column is read. With type < 0 both the selection and its
			// arguments are null, so every row matches.
			cursor = db.query(SafeDatabaseHelper.TABLE_FILE, new String[]{SafeDatabaseHelper.COLUMN_FILE_DST},
					type < 0 ? null : SafeDatabaseHelper.COLUMN_FILE_TYPE + " = ?",
					type < 0 ? null : new String[]{String.valueOf(type)}, null, null,
					SafeDatabaseHelper.COLUMN_FILE_CREATETIME + " DESC");
			while (cursor.moveToNext()) {
				files.add(new FileInfo(context, new File(cursor.getString(0))));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return files;
	}

	/**
	 * Takes the file at path (where it lies in the current safe) out of the safe: it moves back to
	 * the folder it came from (under a free name) and its record goes. A file that is gone only
	 * loses its record.
	 */
	public static void removeFile(Activity activity, String path) {
		removeFile(activity, SafeUtils.getCurrentSafePath(activity), path);
	}

	/** As removeFile(Activity, String), for the safe at safePath; returns where the file went. */
	public static String removeFile(Context context, String safePath, String path) {
		SQLiteDatabase db = open(context, safePath);
		Cursor cursor = null;
		String restored = null;
		try {
			cursor = db.query(SafeDatabaseHelper.TABLE_FILE, new String[]{SafeDatabaseHelper.COLUMN_FILE_SRC,
					SafeDatabaseHelper.COLUMN_FILE_TYPE}, SafeDatabaseHelper.COLUMN_FILE_DST + " = ?",
					new String[]{path}, null, null, null);
			// No row has this path: nothing moves and null is returned.
			if (!cursor.moveToFirst()) {
				return null;
			}
			File source = new File(cursor.getString(0));
			File file = new File(path);
			if (file.exists()) {
				source.getParentFile().mkdirs();
				// If a file now sits at the original path, freeName picks another name in that
				// folder rather than overwrite it.
				File target = source.exists() ? FileUtils.freeName(source.getParentFile(), source.getName()) : source;
				// A failed move returns null before the delete below, so the row stays and the
				// file stays in the safe.
				if (!move(file, target)) {
					return null;
				}
				restored = target.getAbsolutePath();
				log(db, cursor.getInt(1), path, restored, OP_MOVE_OUT);
			}
			// Reached both after a move back and when the file at path is gone; in the second case
			// restored stays null and no scan follows.
			db.delete(SafeDatabaseHelper.TABLE_FILE, SafeDatabaseHelper.COLUMN_FILE_DST + " = ?", new String[]{path});
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		if (restored != null) {
			new MediaScanHelper(context).scanPath(restored);
		}
		return restored;
	}

	private static void log(SQLiteDatabase db, int type, String from, String to, int op) {
		ContentValues values = new ContentValues();
		values.put(SafeDatabaseHelper.COLUMN_TYPE, type);
		values.put(SafeDatabaseHelper.COLUMN_FROM, from);
		values.put(SafeDatabaseHelper.COLUMN_TO, to);
		// The destination's parent is logged as well; a destination of /x/files/a.jpg logs
		// /x/files.
		values.put(SafeDatabaseHelper.COLUMN_TO_PARENT, new File(to).getParent());
		values.put(SafeDatabaseHelper.COLUMN_DATE, System.currentTimeMillis());
		values.put(SafeDatabaseHelper.COLUMN_NAME, 0);
		values.put(SafeDatabaseHelper.COLUMN_OPERATE, op);
		db.insert(SafeDatabaseHelper.TABLE_MYFILES, null, values);
	}

	/** Renames, or copies and deletes across volumes. */
	private static boolean move(File from, File to) {
		// renameTo fails across volumes, and then the bytes are copied and the source is deleted.
		if (from.renameTo(to)) {
			return true;
		}
		try {
			FileUtils.copyFile(from, to);
		} catch (IOException e) {
			// A partial copy is removed, so a failed copy leaves only the source.
			to.delete();
			return false;
		}
		// After a full copy, the result is whether the source could be deleted.
		return from.delete();
	}

}
