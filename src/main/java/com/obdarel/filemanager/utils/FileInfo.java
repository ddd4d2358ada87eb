/*
 * A value object for one list row, built from a File, a path or explicit parts. Every constructor
 * chains to the six-argument one, which fills in whatever path, parent, File and name can be
 * derived from the others. Size, time and MIME type are worked out on first request and cached,
 * with -1 or null marking "not yet known", so later changes on disk go unseen until
 * updateSizeAndLastModifiedTime overwrites them. Equality and hashing rest on absolutePath alone.
 */
package com.obdarel.filemanager.utils;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One file or folder row of the file lists: its path, name, type, size and time, plus the flags
 * the lists show (hidden, DRM, private) and the fields the recents page fills for its title and
 * content rows. Two FileInfo are equal when they name the same path.
 */
public class FileInfo implements Serializable {

	private File file;
	private String absolutePath;
	private String parentPath;
	private String name;
	private String title;
	private boolean directory;
	private String mime;
	/**
	 * -1 means not read yet; a cached 0 is a real value and is not read again.
	 */
	private long size = -1;
	private long lastModified = -1;
	private boolean hideFile;
	private boolean drm;
	private boolean privateFile;
	private boolean canShowTop;
	private int folderCount = -1;
	private boolean fileIsTitle;
	private String timeString;
	private String recentsMimeType;
	private String contentTitle;
	/**
	 * Starts empty and never becomes null, because setLinPaths replaces null with a new list.
	 */
	private List<FileInfo> linPaths = new ArrayList<FileInfo>();

	public FileInfo(Context context, File file) {
		// isDirectory is read from disk now; the flag is not refreshed if the file changes later.
		this(context, file.isDirectory(), file.getParent(), file.getAbsolutePath(), file);
	}

	public FileInfo(Context context, String path) {
		this(context, new File(path));
	}

	/** A row with no file behind it when path is null (the recents page's title rows). */
	public FileInfo(Context context, boolean isDirectory, String parentPath, String path) {
		// A null path gives no File, so the name stays null and the size and time read as 0.
		this(context, isDirectory, parentPath, path, path == null ? null : new File(path));
	}

	public FileInfo(Context context, boolean isDirectory, String parentPath, String path, File file) {
		this(context, isDirectory, parentPath, path, file, null);
	}

	public FileInfo(Context context, boolean isDirectory, String parentPath, String path, File file, String title) {
		this.directory = isDirectory;
		this.parentPath = parentPath;
		this.absolutePath = path;
		// A given File takes precedence over path; the two are not checked to name the same file.
		this.file = file != null ? file : (path == null ? null : new File(path));
		this.name = this.file == null ? null : this.file.getName();
		this.title = title;
		// For example, new FileInfo(ctx, false, null, "/sdcard/a.jpg") gets the name "a.jpg" and
		// the parent "/sdcard" derived here.
		if (this.file != null && parentPath == null) {
			this.parentPath = this.file.getParent();
		}
		if (this.file != null && path == null) {
			this.absolutePath = this.file.getAbsolutePath();
		}
	}

	public File getFile() {
		return file;
	}

	public String getFileName() {
		return name;
	}

	/** The name the lists show. */
	public String getShowName() {
		// Returns the same name as getFileName, as does getSimpleName.
		return name;
	}

	/** The name the recents titles use ("a.jpg from DCIM"). */
	public String getSimpleName() {
		return name;
	}

	public String getTitle() {
		return title;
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

	/** The MIME type given, or the one the extension names. */
	public String getMime() {
		// The MIME type is derived from the name once and cached. Folders and nameless rows stay
		// null, and setFileMime(null) makes the next call derive it again.
		if (mime == null && !directory && name != null) {
			mime = FileUtils.getMimeType(name);
		}
		return mime;
	}

	public void setFileMime(String mime) {
		this.mime = mime;
	}

	/** Bytes; 0 for folders. Read from the file when no size was given. */
	public long getFileSize() {
		if (size < 0) {
			// File.length() gives 0 for a missing file, and that 0 is cached. For example, a
			// 1024-byte file reads 1024 once, and later calls return it without touching the disk.
			size = file == null || directory ? 0 : file.length();
		}
		return size;
	}

	public String getFileSizeStr() {
		// Passes a null context to FileUtils.sizeToString.
		return FileUtils.sizeToString(null, getFileSize());
	}

	/** Milliseconds; 0 means unknown. Read from the file when no time was given. */
	public long getFileLastModifiedTime() {
		if (lastModified < 0) {
			// File.lastModified() gives 0 for a missing file, the same value as "unknown".
			lastModified = file == null ? 0 : file.lastModified();
		}
		return lastModified;
	}

	/**
	 * Passing -1 for either value makes the next getter read it from the file again.
	 */
	public void updateSizeAndLastModifiedTime(long size, long lastModified) {
		this.size = size;
		this.lastModified = lastModified;
	}

	public boolean isHideFile() {
		return hideFile;
	}

	public void setHideFile(boolean hideFile) {
		this.hideFile = hideFile;
	}

	public boolean isDrm() {
		return drm;
	}

	public boolean isDrmFile() {
		// Reads the same flag as isDrm.
		return drm;
	}

	public void setDrm(boolean drm) {
		this.drm = drm;
	}

	public boolean isPrivateFile() {
		return privateFile;
	}

	public void setPrivateFile(boolean privateFile) {
		this.privateFile = privateFile;
	}

	public boolean getCanShowTop() {
		return canShowTop;
	}

	public void setCanShowTop(boolean canShowTop) {
		this.canShowTop = canShowTop;
	}

	/** Entries of a folder; -1 until counted. */
	public int getFolderCount() {
		return folderCount;
	}

	public void setFolderCount(int folderCount) {
		this.folderCount = folderCount;
	}

	public boolean getFileIsTitle() {
		return fileIsTitle;
	}

	public void setFileIsTitle(boolean fileIsTitle) {
		this.fileIsTitle = fileIsTitle;
	}

	public String getTimeString() {
		return timeString;
	}

	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}

	public String getRecentsMimeTpype() {
		return recentsMimeType;
	}

	public void setRecentsMimeTpype(String recentsMimeType) {
		this.recentsMimeType = recentsMimeType;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public List<FileInfo> getLinPaths() {
		// Returns the live internal list, so changing it changes this row.
		return linPaths;
	}

	/** Keeps a copy: callers clear and reuse the list they pass. */
	public void setLinPaths(List<FileInfo> linPaths) {
		this.linPaths = linPaths == null ? new ArrayList<FileInfo>() : new ArrayList<FileInfo>(linPaths);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A row without a path never equals another row, not even another pathless one, which
		// matches the identity hash below.
		if (!(o instanceof FileInfo) || absolutePath == null) {
			return false;
		}
		// A plain string comparison, so "/sdcard/a" and "/sdcard/a/" differ, and case matters.
		return absolutePath.equals(((FileInfo) o).absolutePath);
	}

	@Override
	public int hashCode() {
		// Equal paths give equal hashes, and pathless rows fall back to identity, so the
		// equals/hashCode contract holds.
		return absolutePath == null ? System.identityHashCode(this) : absolutePath.hashCode();
	}

	@Override
	public String toString() {
		// A null path prints as "FileInfo[null]".
		return "FileInfo[" + absolutePath + "]";
	}
}
