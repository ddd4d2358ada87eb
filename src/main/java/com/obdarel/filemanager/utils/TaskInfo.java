/*
 * A serialisable job record: a screen fills it through setters and hands it on to be run, and the
 * result fields (resultCode, errorCode, progressInfo) are set on the same object. The constructor
 * fixes the task type; every other field can change, and a batch carries its sub-jobs in
 * taskInfoList. The listener, the safe-count callback and the storage views are transient, so they
 * come back null after serialisation and must be set again. The creation time is stamped when the
 * object is built.
 */
package com.obdarel.filemanager.utils;

import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.manager.SafeFileCounter;
import com.obdarel.filemanager.task.ProgressInfo;
import com.obdarel.filemanager.taskcallback.TaskResultListener;
import com.obdarel.filemanager.view.BottomDefinedProgressbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One job for the file engine (app.fileManager) and the result it hands back. The base task type
 * says what to do: 20 storage info (a batch of one per volume), 39 private-file counts, 52
 * delete, 53 paste (move, or copy when isCopy), 54 rename, 55 new folder, 56 add and 57 remove
 * favourites; results reach the screens as 24 (progress) and 25 (error). The file filter is the
 * type the result notifier sorts by; it is the task type unless set. resultCode is 0 on success,
 * errorCode one of the ERROR_* codes. Views a screen wants filled are kept out of serialisation.
 */
public class TaskInfo implements Serializable {

	public static final int TYPE_STORAGE = 20;
	public static final int TYPE_CATEGORY_COUNT = 21;
	public static final int TYPE_PROGRESS = 24;
	public static final int TYPE_ERROR = 25;
	public static final int TYPE_FOLDER_COUNT = 38;
	public static final int TYPE_SAFE_COUNT = 39;
	public static final int TYPE_DELETE = 52;
	public static final int TYPE_PASTE = 53;
	public static final int TYPE_RENAME = 54;
	public static final int TYPE_CREATE_FOLDER = 55;
	public static final int TYPE_ADD_FAVORITE = 56;
	public static final int TYPE_REMOVE_FAVORITE = 57;

	public static final int ERROR_NONE = 0;
	public static final int ERROR_SOURCE_MISSING = 1;
	public static final int ERROR_TARGET_EXISTS = 2;
	public static final int ERROR_FAILED = 3;
	public static final int ERROR_INTO_ITSELF = 4;
	public static final int ERROR_NO_SPACE = 5;

	private final int baseTaskType;
	/**
	 * -1 means unset, and getFileFilter then falls back to baseTaskType. Any negative value counts
	 * as unset.
	 */
	private int fileFilter = -1;
	private int resultCode;
	private int errorCode;
	/**
	 * Stamped at construction, so a task built early and run later keeps the earlier time unless
	 * setCreateTaskTime overrides it.
	 */
	private long createTaskTime = System.currentTimeMillis();
	private long taskId;
	private ProgressInfo progressInfo;
	/**
	 * transient: this field is not serialised and is null after a round trip.
	 */
	private transient TaskResultListener listener;
	private transient SafeFileCounter.SafeCountCallback safeCountCallback;
	private List<TaskInfo> taskInfoList;

	private String title;
	private String srcPath;
	private String destPath;
	private String newName;
	/**
	 * Never null when set through setFiles, which replaces null with an empty list.
	 */
	private List<FileInfo> files = new ArrayList<FileInfo>();
	private boolean isCopy;
	private String enterSource;
	/**
	 * -1 while no row is chosen.
	 */
	private int categoryIndex = -1;
	private String searchContent;
	private int adapterMode;
	private transient TextView storageSize;
	private transient BottomDefinedProgressbar storageProgress;
	private transient TextView storagePercent;

	public TaskInfo(int baseTaskType) {
		this.baseTaskType = baseTaskType;
	}

	public TaskInfo(FileManagerApplication application, TaskResultListener listener, int baseTaskType) {
		this.baseTaskType = baseTaskType;
		this.listener = listener;
	}

	public int getBaseTaskType() {
		return baseTaskType;
	}

	public int getFileFilter() {
		// Example: with fileFilter -1 and type 52 this returns 52; after setFileFilter(21) it
		// returns 21.
		return fileFilter < 0 ? baseTaskType : fileFilter;
	}

	public void setFileFilter(int fileFilter) {
		this.fileFilter = fileFilter;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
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

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public void setProgressInfo(ProgressInfo progressInfo) {
		this.progressInfo = progressInfo;
	}

	public ProgressInfo getProgressInfo() {
		return progressInfo;
	}

	public TaskResultListener getListener() {
		return listener;
	}

	public void setListener(TaskResultListener listener) {
		this.listener = listener;
	}

	public SafeFileCounter.SafeCountCallback getSafeCountCallback() {
		return safeCountCallback;
	}

	public void setSafeCountCallback(SafeFileCounter.SafeCountCallback safeCountCallback) {
		this.safeCountCallback = safeCountCallback;
	}

	/** The jobs of a batch, run in order (the home screen's one storage job per volume). */
	public List<TaskInfo> getTaskInfoList() {
		return taskInfoList;
	}

	public void setTaskInfoList(List<TaskInfo> taskInfoList) {
		this.taskInfoList = taskInfoList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The folder or volume a job reads: the storage job's volume, a rename's file. */
	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	/** The folder a paste or new folder goes into. */
	public String getDestPath() {
		return destPath;
	}

	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}

	/** The new name of a rename or a new folder. */
	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public List<FileInfo> getFiles() {
		// Returns the held list itself, so changes the caller makes to it also change the task.
		return files;
	}

	public void setFiles(List<FileInfo> files) {
		// Stores a copy, so later changes to the caller's list do not reach the task.
		this.files = files == null ? new ArrayList<FileInfo>() : new ArrayList<FileInfo>(files);
	}

	public boolean isCopy() {
		return isCopy;
	}

	public void setCopy(boolean isCopy) {
		this.isCopy = isCopy;
	}

	/** Which shared list of the app the job's files came from ("scan_result_enter_from_..."). */
	public String getEnterSource() {
		return enterSource;
	}

	public void setEnterSource(String enterSource) {
		this.enterSource = enterSource;
	}

	/** The row a count belongs to. */
	public int getCategoryIndex() {
		return categoryIndex;
	}

	public void setCategoryIndex(int categoryIndex) {
		this.categoryIndex = categoryIndex;
	}

	/** A count's text, or a search's words. */
	public String getSearchContent() {
		return searchContent;
	}

	public void setSearchContent(String searchContent) {
		this.searchContent = searchContent;
	}

	/** 1: the storage job moves the bar and percent as well as the size text. */
	public int getAdapterMode() {
		return adapterMode;
	}

	public void setAdapterMode(int adapterMode) {
		this.adapterMode = adapterMode;
	}

	public TextView getStorageSize() {
		return storageSize;
	}

	public BottomDefinedProgressbar getStorageProgress() {
		return storageProgress;
	}

	public TextView getStoragePercent() {
		return storagePercent;
	}

	/**
	 * The three views are set together; they are transient and are lost if the task is serialised.
	 */
	public void setStorageViews(TextView size, BottomDefinedProgressbar progress, TextView percent) {
		this.storageSize = size;
		this.storageProgress = progress;
		this.storagePercent = percent;
	}
}
