package com.obdarel.filemanager.manager;

import com.obdarel.filemanager.FileManagerApplication;

/**
 * The file data of the app (app.fileManager): listings, storage info and the operations the
 * screens run on files. Grows with the file engine.
 */
public class FileDataManager {

	private final FileManagerApplication application;

	public FileDataManager(FileManagerApplication application) {
		this.application = application;
	}
}
