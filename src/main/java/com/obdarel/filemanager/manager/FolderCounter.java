/*
 * Counts the visible children of each folder row on one background thread and hands each count to
 * the caller as a TaskInfo as soon as it is ready. startCounting copies the rows, registers a
 * CountJob with task.TaskManager, then queues the loop on the single-thread executor, so one
 * list's counts finish before the next list's loop starts. The loop checks the job's canceled flag
 * before every row, and that flag is how a later count stops this one.
 */
package com.obdarel.filemanager.manager;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.task.TaskManager;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.TaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Counts the entries of the folders a list shows, off the main thread: one TaskInfo per folder
 * row with the row index (getCategoryIndex) and the count text (getSearchContent). Hidden
 * entries count only while hidden files are shown. A new count cancels the one running
 * (task.TaskManager, null tag).
 */
public class FolderCounter {

	private static FolderCounter instance;

	/**
	 * One thread means two count requests never walk folders at once; a queued loop starts only
	 * after the one before it returns.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized FolderCounter getInstance() {
		if (instance == null) {
			instance = new FolderCounter();
		}
		return instance;
	}

	public interface FolderCountCallback {
		void onCountReady(TaskInfo task);
	}

	public void startCounting(final FolderCountCallback callback, List<FileInfo> items) {
		// Copied so the caller may change its own list while the worker reads this one.
		final List<FileInfo> rows = new ArrayList<FileInfo>(items);
		final CountJob job = new CountJob();
		TaskManager.putTask(null, job);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Read once per run, so toggling hidden files during a count takes effect only at
				// the next count.
				boolean showHidden = FileManagerApplication.getInstance().showHidden;
				for (int i = 0; i < rows.size(); i++) {
					if (job.canceled) {
						return;
					}
					FileInfo row = rows.get(i);
					if (row == null || !row.isDirectory() || row.getFile() == null) {
						continue;
					}
					// listFiles gives null for an unreadable folder, and the loop guard then
					// leaves count at 0. Example: children a and .b with hidden files off give
					// "1".
					File[] children = row.getFile().listFiles();
					int count = 0;
					for (int c = 0; children != null && c < children.length; c++) {
						if (showHidden || !children[c].isHidden()) {
							count++;
						}
					}
					TaskInfo info = new TaskInfo(FileManagerApplication.getInstance(), null, TaskInfo.TYPE_FOLDER_COUNT);
					info.setCategoryIndex(i);
					info.setSearchContent(String.valueOf(count));
					// Called on the worker thread, once per folder row, in row order.
					callback.onCountReady(info);
				}
				TaskManager.removeTask(null, job);
			}
		});
	}

	private static class CountJob implements TaskManager.Task {
		/**
		 * Volatile because cancel() runs on a different thread from the loop that reads it.
		 */
		volatile boolean canceled;

		@Override
		public void cancel() {
			canceled = true;
		}
	}
}
