/*
 * Builds the cached listing of one directory's direct children, keyed by the directory path. run
 * lists the folder, looks up each child's MIME type in the map from FileUtils.getMimeTypeMap, and
 * flags private files when privacy mode is on and the path is not external storage. A non-empty
 * list is compared with the cached entry and then stored in application.fileListCache.
 * updatePriority ranks the task against the open folder held in application.sharedTag.
 */
package com.evrovan.core.task;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evrovan.core.log.CacheLog;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.manager.PrivacyFlagManager;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.FileUtils;
import com.obdarel.filemanager.utils.PrivacyModeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One task per directory path, created with priority 0 through super(0).
 */
public class FileCacheUpdateTask extends CacheUpdateTask {
	private String path;
	private Context context;

	public FileCacheUpdateTask(Context context, String path, TaskCallback callback) {
		super(0);
		this.context = context;
		this.path = path;
		setCallback(callback);
	}

	@Override
	public String toString() {
		return "FileCacheUpdateTask# " + "mPath: " + path + ", priority: " + getPriority();
	}

	@Override
	public String getCacheKey() {
		return path;
	}

	/**
	 * Gives 2 when this path is the open folder. When nothing is open, storage roots get 1 and
	 * other paths 0. In path mode, the open folder's parent gets 1 (unless the open folder is a
	 * storage root), as does any path below it. For example, with "/s/DCIM" open, "/s" and
	 * "/s/DCIM/Camera" get 1, while "/s/Music" gets 0.
	 */
	@Override
	public void updatePriority() {
		FileManagerApplication application = FileManagerApplication.getInstance();
		if (CommonUtils.isPathMode(application.sharedTag)
				&& path != null && path.equals(application.sharedTag)) {
			setPriority(2);
		} else if (application.sharedTag == null && FileCategoryStats.currentCategory == -1) {
			StorageManager2 mStorageManager = StorageManager2.getInstance();
			if (path != null && (path.equals(mStorageManager.getInternalPath())
					|| path.equals(mStorageManager.getExternalPath()))) {
				setPriority(1);
			} else {
				setPriority(0);
			}
		} else if (CommonUtils.isPathMode(application.sharedTag)) {
			int p = 0;
			StorageManager2 mStorageManager = StorageManager2.getInstance();
			if (application.sharedTag.equals(mStorageManager.getInternalPath())
					|| application.sharedTag.equals(mStorageManager.getExternalPath())) {
				p = 0;
			} else if (new File(application.sharedTag).getParent().equals(path)) {
				p = 1;
			}

			// The trailing slash keeps "/s/DCIM2" from counting as being inside "/s/DCIM".
			if (path != null && path.startsWith(application.sharedTag + "/")) {
				p = 1;
			}
			setPriority(p);
		} else {
			setPriority(0);
		}
	}

	@Override
	public void run() {
		// A null or empty path is only logged, and the cache is not touched.
		if (path == null || path.isEmpty()) {
			CacheLog.info("FileCacheUpdateTask.run()# invalid path. path: " + path);
			return;
		}
		FileManagerApplication application = FileManagerApplication.getInstance();
		// Private flags are checked only when privacy mode is on and the path is not external
		// storage.
		boolean filterPrivate = !CommonUtils.isExternalStorage(path, StorageManager2.getInstance()) && CommonUtils.isInPrivacyMode(application);
		PrivacyFlagManager privacyFlagmanger = new PrivacyFlagManager(application);
		PrivacyModeHelper privacyHelper = privacyFlagmanger.getPrivacyHelper();
		File file = new File(path);
		String folderAbsolutePath = file.getAbsolutePath();
		File internalFile = null;
		String internalFolderAbsolutePath = null;
		File[] items = null;
		// The hidden Environment.maybeTranslateEmulatedPathToInternal is closed to apps (and an
		// identity since Android 9), so the folder itself is listed, again when that is empty.
		if (file.exists()) {
			internalFile = file;
			internalFolderAbsolutePath = internalFile.getAbsolutePath();
			// Lists the same File again when the first listing is null or empty.
			items = internalFile.listFiles();
			if (items == null || items.length == 0) {
				items = file.listFiles();
			}
		}

		// put the saved file into fileList
		List<FileInfo> fileList = new ArrayList<FileInfo>();

		if (items != null) {

			// mime type map for this directory
			Map<String, String> map = FileUtils.getMimeTypeMap(context, path);
			for (File item : items) {
				if (isCanceled()) {
					CacheLog.debug("FileCacheUpdateTask.run()# canceled. 1 mPath: " + this.path);
					return;
				}
				String fileAbsolutePath = item.getAbsolutePath();
				// mime type
				String mimeType = map == null ? null : map.get(fileAbsolutePath);
				if (TextUtils.isEmpty(mimeType)) {
					mimeType = null;
				}

				boolean isDirectory = item.isDirectory();
				boolean isHidden = item.isHidden();
				// Directories never get a private check. Only files in a filtered folder use the
				// overload that carries isPrivate.
				if (!isDirectory && filterPrivate) {
					boolean isPrivate = PrivacyFlagManager.isPrivateFile(privacyHelper, fileAbsolutePath);
					fileList.add(FileUtils.createFileInfo(this.context, item, internalFolderAbsolutePath, folderAbsolutePath, mimeType, isHidden, false, isPrivate));
				} else {
					fileList.add(FileUtils.createFileInfo(this.context, item, internalFolderAbsolutePath, folderAbsolutePath, mimeType, isHidden, false));
				}
			}
		}
		// An empty or missing folder leaves the earlier cache entry in place. The same-check runs
		// before put.
		String cacheKey = path;
		if (fileList.size() > 0) {
			setSameWithCache(application.fileListCache.isSameWithCache(cacheKey, fileList));
			application.fileListCache.put(cacheKey, fileList);
		} else {
			CacheLog.info("FileCacheUpdateTask.run()# empty list. "
					+ "ignore save cache. mPath: " + this.path);
		}
	}
}
