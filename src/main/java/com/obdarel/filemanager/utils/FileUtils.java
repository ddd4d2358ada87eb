/*
 * Turns files and sizes into what the listing screens show and hand on. Sizes are divided by 1024
 * into one of five units. MIME types come first from the fixed extension table, then from
 * Android's MimeTypeMap, or in bulk from a MediaStore query of one folder. createFileInfo builds
 * the FileInfo rows and rewrites paths read under an internal folder onto the folder the screens
 * know. deleteFile, copyFile and getSize walk a folder depth first, and freeName picks a target
 * name that does not collide.
 */
package com.obdarel.filemanager.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.obdarel.filemanager.manager.FileDataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File helpers of the file manager: readable sizes, MIME types by extension or from MediaStore,
 * FileInfo rows for a listing, content URIs for opening a file, and the copy and delete steps of
 * the file tasks.
 */
public class FileUtils {

	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};
	/** Extensions the categories sort by, with their types; others are asked of MimeTypeMap. */
	private static final String[] MIME_TYPES = {
			"jpg image/jpeg", "jpeg image/jpeg", "png image/png", "gif image/gif", "bmp image/bmp",
			"webp image/webp", "mp3 audio/mpeg", "wav audio/x-wav", "m4a audio/mp4", "aac audio/aac",
			"ogg audio/ogg", "flac audio/flac", "amr audio/amr", "mp4 video/mp4", "3gp video/3gpp",
			"3gpp video/3gpp", "avi video/avi", "mov video/quicktime", "mkv video/x-matroska",
			"txt text/plain", "html text/html", "vcf text/x-vcard", "vcs text/x-vcalendar",
			"pdf application/pdf", "doc application/msword", "xls application/vnd.ms-excel",
			"ppt application/vnd.ms-powerpoint", "zip application/zip", "rar application/x-rar-compressed",
			"7z application/x-7z-compressed", "tar application/x-tar",
			"apk application/vnd.android.package-archive"};

	/** Size with one decimal above bytes, e.g. 1536 gives "1.5 KB". */
	public static String sizeToString(Context context, long size) {
		return formatSize(size, "%.1f %s");
	}

	/** Size with two decimals above bytes, e.g. 1536 gives "1.50 KB". */
	public static String sizeToStringPointTwo(Context context, long size) {
		return formatSize(size, "%.2f %s");
	}

	private static String formatSize(long size, String format) {
		// Below 1024 the count is shown as whole bytes, and negative sizes show as 0 B.
		if (size < 1024) {
			return Math.max(size, 0) + " B";
		}
		double value = size;
		int unit = 0;
		// Divides until the value is under 1024 or the unit reaches TB: 1536 ends at 1.5 KB, while
		// 5 * 1024^5 stops at TB as 5120.0.
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// Locale.US keeps the decimal point a dot whatever the device's language.
		return String.format(Locale.US, format, value, UNITS[unit]);
	}

	/** The extension after the last dot, lower case; "" when there is none. */
	public static String getExtension(String name) {
		int slash = name.lastIndexOf('/');
		int dot = name.lastIndexOf('.');
		// A dot before the last slash belongs to a folder name, so "/a.b/c" has no extension;
		// "/a/.nomedia" gives "nomedia".
		return dot > slash && dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
	}

	/** The MIME type the file's extension names, or null. */
	public static String getMimeType(String name) {
		String ext = getExtension(name);
		if (ext.isEmpty()) {
			return null;
		}
		for (String pair : MIME_TYPES) {
			// Matching the extension plus a space keeps "3gp" from matching the "3gpp" entry.
			if (pair.startsWith(ext + " ")) {
				return pair.substring(ext.length() + 1);
			}
		}
		// Extensions not in the table go to the platform's map, which may also return null.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}

	/** The MIME type a category listing gives a file: null for folders, else by extension. */
	public static String getCategoryMIME(Context context, Object unused, String path, boolean isDirectory, boolean isDrm) {
		return isDirectory ? null : getMimeType(path);
	}

	/** Audio types players know under another name; other types stay as they are. */
	public static String getAudioMimeType(String mime) {
		if ("audio/x-wav".equals(mime) || "audio/wave".equals(mime)) {
			return "audio/wav";
		}
		if ("application/ogg".equals(mime)) {
			return "audio/ogg";
		}
		return mime;
	}

	/**
	 * The MIME types MediaStore holds for the entries directly in dir, by absolute path; null when
	 * MediaStore cannot be read.
	 */
	public static Map<String, String> getMimeTypeMap(Context context, String dir) {
		Map<String, String> map = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			// The two patterns keep only entries directly in dir. For /sdcard/A, "like
			// /sdcard/A/%" takes everything beneath it and "not like /sdcard/A/%/%" drops anything
			// one more slash deep, so /sdcard/A/x.jpg stays and /sdcard/A/B/y.jpg goes.
			cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
					new String[]{"_data", "mime_type"}, "_data like ? and _data not like ?",
					new String[]{dir + "/%", dir + "/%/%"}, null);
			if (cursor == null) {
				// Null rather than an empty map lets a caller tell a failed query from a folder
				// with no indexed entries.
				return null;
			}
			while (cursor.moveToNext()) {
				map.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * The row of one listed file. A file listed under internalDir is named under dir, the folder
	 * the screens know.
	 */
	public static FileInfo createFileInfo(Context context, File file, String internalDir, String dir,
			String mime, boolean isHidden, boolean isDrm) {
		String path = file.getAbsolutePath();
		// With internalDir /data/x and dir /sdcard/x, /data/x/a.txt becomes /sdcard/x/a.txt. The
		// FileInfo then wraps a File at the rewritten path, not the one listed.
		if (internalDir != null && dir != null && !internalDir.equals(dir) && path.startsWith(internalDir)) {
			path = dir + path.substring(internalDir.length());
		}
		FileInfo info = new FileInfo(context, file.isDirectory(), dir, path, new File(path));
		info.setFileMime(mime);
		info.setHideFile(isHidden);
		info.setDrm(isDrm);
		return info;
	}

	public static FileInfo createFileInfo(Context context, File file, String internalDir, String dir,
			String mime, boolean isHidden, boolean isDrm, boolean isPrivate) {
		FileInfo info = createFileInfo(context, file, internalDir, dir, mime, isHidden, isDrm);
		info.setPrivateFile(isPrivate);
		return info;
	}

	/** The file's MediaStore URI (content://media/external/file/ID), or its file URI when unindexed. */
	public static Uri getMediaContentUri(File file, FileDataManager manager, String mime) {
		Context context = com.obdarel.filemanager.FileManagerApplication.getInstance();
		Cursor cursor = null;
		try {
			Uri files = MediaStore.Files.getContentUri("external");
			// Looks the file up by its exact absolute path; the first row's _id is appended to the
			// Files URI.
			cursor = context.getContentResolver().query(files, new String[]{"_id"}, "_data=?",
					new String[]{file.getAbsolutePath()}, null);
			if (cursor != null && cursor.moveToFirst()) {
				return ContentUris.withAppendedId(files, cursor.getLong(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when the file is not indexed or the query failed.
		return Uri.fromFile(file);
	}

	/** The URI handed to viewers below Android N, where file URIs may leave the app. */
	public static Uri getContentUri(File file, FileDataManager manager, String mime, boolean chooser) {
		return Uri.fromFile(file);
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean deleteFile(File file) {
		// listFiles gives null for a folder that cannot be read. Then only the folder's own delete
		// is tried, and it fails when the folder is not empty. Failures of children are ignored;
		// the result is only that of the last delete.
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	/** Copies a file, or a folder with all it holds, to target. */
	public static void copyFile(File source, File target) throws IOException {
		if (source.isDirectory()) {
			// An existing target folder is reused, so copying into it merges with what it already
			// holds.
			if (!target.isDirectory() && !target.mkdirs()) {
				throw new IOException("cannot create " + target);
			}
			File[] children = source.listFiles();
			if (children != null) {
				for (File child : children) {
					copyFile(child, new File(target, child.getName()));
				}
			}
			return;
		}
		InputStream in = new FileInputStream(source);
		try {
			// FileOutputStream truncates an existing target, so a file copied over another
			// replaces its content.
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[64 * 1024];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The nested finally blocks close both streams even when reading or writing
				// throws.
				out.close();
			}
		} finally {
			in.close();
		}
		// Only files get the source's modification time; a copied folder keeps the time it was
		// made.
		target.setLastModified(source.lastModified());
	}

	/** A name in folder not taken yet: "a.txt", then "a (1).txt", "a (2).txt", ... */
	public static File freeName(File folder, String name) {
		File target = new File(folder, name);
		int dot = name.lastIndexOf('.');
		// A dot at index 0 counts as no extension, so ".hidden" becomes ".hidden (1)", and
		// "a.tar.gz" becomes "a.tar (1).gz".
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		for (int n = 1; target.exists(); n++) {
			target = new File(folder, base + " (" + n + ")" + ext);
		}
		return target;
	}

	/** Bytes a file or folder holds. */
	public static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// A folder that cannot be read adds 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}
}
