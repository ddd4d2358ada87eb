/*
 * getComparator returns a new anonymous Comparator on each call, chosen by sort type; any type
 * without a case, 3 included, falls back to name order. The three private helpers treat a null
 * file name as "" so that no comparison throws on it. The size order does not group folders first.
 */
package com.obdarel.filemanager.manager;

import com.obdarel.filemanager.utils.FileInfo;

import java.util.Comparator;

/**
 * Sort orders of the file lists by the app's sort type: 0 name, 1 time (newest first), 2 type
 * (extension, then name), 4 size (largest first; equal sizes by type, so the duplicate finder
 * sees equal files side by side). Folders come before files in the name and type orders.
 */
public class FileComparators {

	public static final int SORT_NAME = 0;
	public static final int SORT_TIME = 1;
	public static final int SORT_TYPE = 2;
	public static final int SORT_SIZE = 4;

	public static Comparator<FileInfo> getComparator(int sortType) {
		switch (sortType) {
			case SORT_TIME:
				return new Comparator<FileInfo>() {
					@Override
					public int compare(FileInfo a, FileInfo b) {
						// b is compared with a, the reverse of the usual order, which puts the
						// newest file first.
						return Long.compare(b.getFileLastModifiedTime(), a.getFileLastModifiedTime());
					}
				};
			case SORT_TYPE:
				return new Comparator<FileInfo>() {
					@Override
					public int compare(FileInfo a, FileInfo b) {
						int folders = foldersFirst(a, b);
						if (folders != 0) {
							return folders;
						}
						// A file with no dot has extension "", which sorts before every real
						// extension.
						int ext = extension(a).compareTo(extension(b));
						return ext != 0 ? ext : byName(a, b);
					}
				};
			case SORT_SIZE:
				return new Comparator<FileInfo>() {
					@Override
					public int compare(FileInfo a, FileInfo b) {
						// Reversed arguments, so the largest file comes first.
						int size = Long.compare(b.getFileSize(), a.getFileSize());
						if (size != 0) {
							return size;
						}
						// A null MIME type counts as "", so files of equal size with no type sort
						// before typed ones.
						String ma = a.getMime() == null ? "" : a.getMime();
						String mb = b.getMime() == null ? "" : b.getMime();
						return ma.compareTo(mb);
					}
				};
			default:
				return new Comparator<FileInfo>() {
					@Override
					public int compare(FileInfo a, FileInfo b) {
						int folders = foldersFirst(a, b);
						return folders != 0 ? folders : byName(a, b);
					}
				};
		}
	}

	private static int foldersFirst(FileInfo a, FileInfo b) {
		// A negative result puts a folder ahead of a file; two folders or two files tie and fall
		// through to the next key.
		return a.isDirectory() == b.isDirectory() ? 0 : (a.isDirectory() ? -1 : 1);
	}

	private static int byName(FileInfo a, FileInfo b) {
		String na = a.getFileName() == null ? "" : a.getFileName();
		String nb = b.getFileName() == null ? "" : b.getFileName();
		// Case is ignored, so "apple" and "Banana" sort a before B.
		return na.compareToIgnoreCase(nb);
	}

	private static String extension(FileInfo f) {
		String name = f.getFileName() == null ? "" : f.getFileName();
		int dot = name.lastIndexOf('.');
		// The text after the last dot, in lower case: "Photo.JPG" gives "jpg", "x.tar.gz" gives
		// "gz", and ".nomedia" gives "nomedia".
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}
}
