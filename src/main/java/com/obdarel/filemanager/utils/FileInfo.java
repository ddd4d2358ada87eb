package com.obdarel.filemanager.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * One file or folder row of the file lists. Grows with the file engine. Two FileInfo are equal
 * when they name the same path; a row with no path (a list's title row) equals only itself.
 */
public class FileInfo {

	private final File file;
	private final String absolutePath;
	private final String parentPath;
	private final boolean directory;
	private String mime;
	private boolean fileIsTitle;
	private String contentTitle;

	public FileInfo(Context context, File file) {
		this(context, file.isDirectory(), file.getParent(), file.getAbsolutePath());
	}

	/** A row with no file behind it when path is null (a title row). */
	public FileInfo(Context context, boolean isDirectory, String parentPath, String path) {
		this.file = path == null ? null : new File(path);
		this.absolutePath = path;
		this.parentPath = parentPath;
		this.directory = isDirectory;
	}

	public File getFile() {
		return file;
	}

	public String getFileName() {
		return file == null ? null : file.getName();
	}

	public String getFileAbsolutePath() {
		return absolutePath;
	}

	public String getFileParentPath() {
		return parentPath;
	}

	public boolean isDirectory() {
		return directory;
	}

	/** The MIME type the extension names; null for folders and unknown extensions. */
	public String getMime() {
		if (mime == null && !directory && file != null) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			if (dot >= 0) {
				mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
			}
		}
		return mime;
	}

	public long getFileSize() {
		return file == null || directory ? 0 : file.length();
	}

	/** Milliseconds; 0 means unknown. */
	public long getFileLastModifiedTime() {
		return file == null ? 0 : file.lastModified();
	}

	public boolean getFileIsTitle() {
		return fileIsTitle;
	}

	public void setFileIsTitle(boolean fileIsTitle) {
		this.fileIsTitle = fileIsTitle;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		return o instanceof FileInfo && absolutePath != null && absolutePath.equals(((FileInfo) o).absolutePath);
	}

	@Override
	public int hashCode() {
		return absolutePath == null ? System.identityHashCode(this) : absolutePath.hashCode();
	}
}
