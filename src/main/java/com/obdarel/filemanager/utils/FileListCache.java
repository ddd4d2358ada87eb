package com.obdarel.filemanager.utils;

import com.obdarel.filemanager.FileManagerApplication;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listings the file screens have read, kept per key: a folder path, or a category key such as
 * "20000". Grows with the file engine.
 */
public class FileListCache {

	private final FileManagerApplication application;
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

	public void removeCache(String key) {
		cache.remove(key);
	}
}
