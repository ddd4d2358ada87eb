/*
 * Keeps each listing in a concurrent map from key to list, so the loader tasks and the screens can
 * read and write it from different threads. addCacheFiles and removeCacheFile never edit a stored
 * list: they build a changed copy and put it back, so a list already handed out by get does not
 * change under its reader through them. isSameWithCache tells a task whether a fresh listing
 * differs from the cached one. setAllFileList chooses its key from the global category state.
 */
package com.obdarel.filemanager.utils;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.manager.FileCategoryStats;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listings the file screens have read, kept per key: a folder path, or a category number such as
 * "0" (images) or "20000" (recent). The cache tasks fill it; the screens show a cached list at
 * once and redraw when a task reports a changed one.
 */
public class FileListCache {

	private final FileManagerApplication application;
	/**
	 * ConcurrentHashMap rejects null keys and values, so put and get with a null key throw;
	 * hasCachedPath and removeCache check for null first.
	 */
	private final Map<String, List<FileInfo>> cache = new ConcurrentHashMap<String, List<FileInfo>>();

	public FileListCache(FileManagerApplication application) {
		this.application = application;
	}

	public void put(String key, List<FileInfo> files) {
		cache.put(key, files);
	}

	public List<FileInfo> get(String key) {
		return cache.get(key);
	}

	public boolean hasCachedPath(String key) {
		return key != null && cache.containsKey(key);
	}

	public void removeCache(String key) {
		if (key != null) {
			cache.remove(key);
		}
	}

	public void clear() {
		cache.clear();
	}

	/**
	 * Whether files hold the same entries (path, size and time) as the list cached under key, in
	 * any order.
	 */
	public boolean isSameWithCache(String key, List<FileInfo> files) {
		List<FileInfo> cached = cache.get(key);
		if (cached == null || files == null || cached.size() != files.size()) {
			return false;
		}
		// Sizes are compared first because duplicates collapse in a set: lists [a, a, b] and [a,
		// b, b] have the same size and the same set {a, b}, so they count as the same.
		return signature(cached).equals(signature(files));
	}

	private static Set<String> signature(List<FileInfo> files) {
		Set<String> set = new HashSet<String>();
		for (FileInfo f : files) {
			set.add(f.getFileAbsolutePath() + "|" + f.getFileSize() + "|" + f.getFileLastModifiedTime());
		}
		return set;
	}

	/** Adds a file to its folder's cached listing, when that folder is cached. */
	public void addCacheFiles(String parentPath, FileInfo file) {
		List<FileInfo> cached = parentPath == null ? null : cache.get(parentPath);
		// A file already in the list is not added twice, and a folder that is not cached gets no
		// new entry.
		if (cached != null && !cached.contains(file)) {
			List<FileInfo> copy = new ArrayList<FileInfo>(cached);
			copy.add(file);
			cache.put(parentPath, copy);
		}
	}

	/** Drops a file from every cached list that holds it. */
	public void removeCacheFile(FileInfo file) {
		// Putting a new list for an existing key while iterating is allowed on a ConcurrentHashMap
		// and does not throw ConcurrentModificationException.
		for (Map.Entry<String, List<FileInfo>> entry : cache.entrySet()) {
			if (entry.getValue().contains(file)) {
				List<FileInfo> copy = new ArrayList<FileInfo>(entry.getValue());
				copy.remove(file);
				cache.put(entry.getKey(), copy);
			}
		}
	}

	/**
	 * Caches the list the screen shows under the place it shows: the current category number in
	 * category mode (FileCategoryStats.categoryType 1), the current folder (app.tempPath) in path
	 * mode (2).
	 */
	public void setAllFileList(List<FileInfo> files) {
		if (FileCategoryStats.categoryType == 1) {
			// A copy is stored, so later changes to the screen's list do not reach the cache.
			put(String.valueOf(FileCategoryStats.categoryKey), new ArrayList<FileInfo>(files));
		} else if (FileCategoryStats.categoryType == 2 && application != null && application.tempPath != null) {
			put(application.tempPath, new ArrayList<FileInfo>(files));
		}
	}
}
