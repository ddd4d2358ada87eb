package com.obdarel.filemanager.manager;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.utils.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The file data of the app (app.fileManager): listings, storage info and the operations the
 * screens run on files. Grows with the file engine. The shown list is the listing the file
 * screen currently displays.
 */
public class FileDataManager {

	private final FileManagerApplication application;
	private final List<FileInfo> showFileList = new ArrayList<FileInfo>();

	public FileDataManager(FileManagerApplication application) {
		this.application = application;
	}

	public synchronized List<FileInfo> getShowFileList() {
		return new ArrayList<FileInfo>(showFileList);
	}

	public synchronized void setShowFileList(List<FileInfo> files) {
		showFileList.clear();
		if (files != null) {
			showFileList.addAll(files);
		}
	}

	public synchronized void clearAll() {
		showFileList.clear();
	}
}
