/*
 * A snapshot of one file task's state that the task code updates and the screen reads. The filter
 * and creation time are fixed at construction, either given directly or copied from a TaskInfo.
 * Everything else is mutable and set in groups: setErrorCode, setSizes with setSizeText for
 * storage jobs, and setProgress for per-file steps. Until set, numbers are 0 and texts are null,
 * so a fresh report shows no error and 0 of 0 files.
 */
package com.obdarel.filemanager.task;

import com.obdarel.filemanager.utils.TaskInfo;

import java.io.Serializable;

/**
 * Progress report of a running file task: its file filter (the task type), when the task was
 * made, an error code (0 while there is none), how far it is (done of total files), and for a
 * storage job the volume's total and available bytes with the size text the screen shows.
 */
public class ProgressInfo implements Serializable {

	private final int fileFilter;
	private final long createTaskTime;
	private int errorCode;
	private TaskInfo taskInfo;
	private String sizeText;
	private long total;
	private long available;
	private int done;
	private int count;
	private String currentName;

	public ProgressInfo(int fileFilter, long createTaskTime) {
		this.fileFilter = fileFilter;
		this.createTaskTime = createTaskTime;
	}

	/**
	 * Keeps a reference to the task itself; the two-argument constructor leaves getTaskInfo()
	 * returning null.
	 */
	public ProgressInfo(TaskInfo taskInfo) {
		this(taskInfo.getFileFilter(), taskInfo.getCreateTaskTime());
		this.taskInfo = taskInfo;
	}

	public boolean hasError() {
		// Any non-zero code, negative ones included, counts as an error.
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

	public TaskInfo getTaskInfo() {
		return taskInfo;
	}

	/** "used / total", e.g. "12.0 GB / 32.0 GB". */
	public String getSizeText() {
		return sizeText;
	}

	public void setSizeText(String sizeText) {
		this.sizeText = sizeText;
	}

	public long getTotal() {
		return total;
	}

	public long getAvailable() {
		return available;
	}

	/**
	 * Both values are stored exactly as given, with no check that available is at most total.
	 */
	public void setSizes(long total, long available) {
		this.total = total;
		this.available = available;
	}

	/** Files handled so far. */
	public int getDone() {
		return done;
	}

	/** Files the task handles in all. */
	public int getCount() {
		return count;
	}

	/** The name of the file being handled. */
	public String getCurrentName() {
		return currentName;
	}

	/**
	 * done is not checked against count; for example, setProgress(3, 10, "a.txt") reports 3 of 10
	 * with "a.txt" as the current file.
	 */
	public void setProgress(int done, int count, String currentName) {
		this.done = done;
		this.count = count;
		this.currentName = currentName;
	}
}
