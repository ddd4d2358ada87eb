package com.obdarel.filemanager.task;

import java.io.Serializable;

/**
 * Progress report of a running file task: its file filter, when the task was made, and an error
 * code (0 while there is none). Grows with the file engine.
 */
public class ProgressInfo implements Serializable {

	private final int fileFilter;
	private final long createTaskTime;
	private int errorCode;

	public ProgressInfo(int fileFilter, long createTaskTime) {
		this.fileFilter = fileFilter;
		this.createTaskTime = createTaskTime;
	}

	public boolean hasError() {
		return errorCode != 0;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getFileFilter() {
		return fileFilter;
	}

	public long getCreateTaskTime() {
		return createTaskTime;
	}
}
