package com.obdarel.filemanager.utils;

import com.obdarel.filemanager.task.ProgressInfo;

import java.io.Serializable;

/**
 * Describes one file task and carries its result to the screens: the base task type it was made
 * with (e.g. 24 progress, 25 error), the file filter, result and error codes. Grows with the
 * file engine.
 */
public class TaskInfo implements Serializable {

	private final int baseTaskType;
	private int fileFilter;
	private int resultCode;
	private int errorCode;
	private long createTaskTime;
	private ProgressInfo progressInfo;

	public TaskInfo(int baseTaskType) {
		this.baseTaskType = baseTaskType;
	}

	public int getBaseTaskType() {
		return baseTaskType;
	}

	public int getFileFilter() {
		return fileFilter;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setCreateTaskTime(long createTaskTime) {
		this.createTaskTime = createTaskTime;
	}

	public long getCreateTaskTime() {
		return createTaskTime;
	}

	public void setProgressInfo(ProgressInfo progressInfo) {
		this.progressInfo = progressInfo;
	}

	public ProgressInfo getProgressInfo() {
		return progressInfo;
	}
}
