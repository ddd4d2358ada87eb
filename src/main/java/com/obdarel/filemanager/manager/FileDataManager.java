/*
 * Runs all file work on one single-thread executor. addNewTask gives each job an id and puts it on
 * WaittingTaskList. A runnable then moves the job to RunningTaskMap and runTask picks the handler
 * by type. Every handler reports through the null-checked, exception-catching started, progress
 * and finished helpers. The file changes themselves go through forget, which drops removed files
 * from the list shown, the cut/copy pick, the application's shared lists and fileListCache. The
 * list shown is guarded by this object's monitor. The pick is a synchronized list, and mode is a
 * plain field that paste clears after a cut.
 */
package com.obdarel.filemanager.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.favorite.FavoriteDbHelper;
import com.obdarel.filemanager.singleton.RunningTaskMap;
import com.obdarel.filemanager.singleton.WaittingTaskList;
import com.obdarel.filemanager.task.ProgressInfo;
import com.obdarel.filemanager.taskcallback.TaskResultListener;
import com.obdarel.filemanager.taskcallback.TaskResultNotifier;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.FileUtils;
import com.obdarel.filemanager.utils.TaskInfo;
import com.ralrobex.spaceplus.eventbus.DeleteEvent;
import com.ralrobex.spaceplus.eventbus.EventBus;
import com.ralrobex.spaceplus.eventbus.ScanEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The file engine of the app (app.fileManager). It holds the list the file screen shows and the
 * files picked for cut or copy (mode 1 cut, 2 copy), and runs the screens' TaskInfo jobs by type
 * on one worker thread, in the order given: each waits in WaittingTaskList, runs from
 * RunningTaskMap and reports to its TaskResultListener (sendTaskResult when it starts,
 * onProgress per file or volume, with an error code for a file that failed, onTaskFinished at
 * the end). Jobs without a listener report through a TaskResultNotifier to the screen's
 * SelectionTracker. A delete ends with a DeleteEvent and a paste with a ScanEvent on the EventBus,
 * both on the main thread; the files leave or join the app's shared lists and cached listings and
 * MediaStore is told.
 */
public class FileDataManager {

	private static final String TAG = "FileDataManager";
	public static final int MODE_NONE = 0;
	public static final int MODE_CUT = 1;
	public static final int MODE_COPY = 2;

	private final FileManagerApplication application;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Ids start at 1 and are unique for this manager's lifetime.
	 */
	private final AtomicLong nextTaskId = new AtomicLong(1);

	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	/**
	 * getSelectedFiles hands out this live list, not a copy, so callers see later changes and
	 * should lock on it while iterating.
	 */
	private final List<FileInfo> selectedFiles = Collections.synchronizedList(new ArrayList<FileInfo>());
	private int mode = MODE_NONE;

	public FileDataManager(FileManagerApplication application) {
		this.application = application;
	}

	// ---- the list shown and the cut/copy pick ----

	public synchronized List<FileInfo> getFileList() {
		// A copy, so callers can neither change the list shown nor run into concurrent changes
		// from forget.
		return new ArrayList<FileInfo>(fileList);
	}

	public synchronized void setFileList(List<FileInfo> files) {
		// null becomes an empty list, and the caller's list is copied so later edits to it do not
		// leak in.
		fileList = files == null ? new ArrayList<FileInfo>() : new ArrayList<FileInfo>(files);
	}

	/** The list the screen shows; hidden files are left out by the screens as they choose. */
	public synchronized List<FileInfo> getShowFileList() {
		return new ArrayList<FileInfo>(fileList);
	}

	public List<FileInfo> getSelectedFiles() {
		return selectedFiles;
	}

	/** Picks files for a later paste: MODE_CUT moves them, MODE_COPY copies them. */
	public void setSelectedFiles(List<FileInfo> files, int mode) {
		// Locking on the synchronized list's own monitor makes the clear and refill one step for
		// other readers; files must not be null, because addAll would throw.
		synchronized (selectedFiles) {
			selectedFiles.clear();
			selectedFiles.addAll(files);
		}
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Whether the file is picked for cut or copy. */
	public boolean contains(FileInfo file) {
		return selectedFiles.contains(file);
	}

	/** Drops the list shown and the pick. */
	public synchronized void clearAll() {
		fileList = new ArrayList<FileInfo>();
		selectedFiles.clear();
		mode = MODE_NONE;
	}

	// ---- storage info ----

	/** Writes the volume's "used / total" into view, worked out off the main thread when async. */
	public void showStorageInfo(final TextView view, int format, final String path, Context context, boolean async) {
		if (view == null || path == null) {
			return;
		}
		if (!async) {
			// The synchronous path asks the file system on the calling thread.
			view.setText(storageText(path));
			return;
		}
		// This shares the task worker, so the text appears only after the jobs queued before it
		// have finished.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final String text = storageText(path);
				// setText is posted back to the main thread because views may only be touched
				// there.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						view.setText(text);
					}
				});
			}
		});
	}

	private static String storageText(String path) {
		long total = StorageManager2.getTotalSize(path);
		// For example, a total of 64 GB with 20 GB available shows 44 GB used out of 64 GB.
		long used = total - StorageManager2.getAvailableSize(path);
		return FileUtils.sizeToString(null, used) + " / " + FileUtils.sizeToString(null, total);
	}

	// ---- tasks ----

	public void addTask(TaskInfo task) {
		addNewTask(task);
	}

	/** Queues the job; the worker runs jobs one at a time in the order queued. */
	public void addNewTask(TaskInfo task) {
		// The id is set before the job becomes visible in the waiting list.
		task.setTaskId(nextTaskId.getAndIncrement());
		// A TaskResultNotifier is attached only for the four file-changing types, and only when
		// the caller gave no listener of its own.
		if (task.getListener() == null && reportsToScreen(task.getBaseTaskType())) {
			task.setListener(new TaskResultNotifier(task));
		}
		final WaittingTaskList waiting = WaittingTaskList.getInstance();
		waiting.add(task);
		// One runnable is submitted per job added, so polls and jobs stay matched one for one; the
		// runnable runs whatever poll returns, which need not be the job this call added.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				TaskInfo next;
				// taken off the waiting list and marked running in one step, so isIdle never
				// sees the task in neither
				synchronized (FileDataManager.this) {
					next = waiting.poll();
					if (next != null) {
						RunningTaskMap.getInstance().put(next);
					}
				}
				if (next != null) {
					runTask(next);
				}
			}
		});
	}

	/** Whether nothing waits or runs. */
	public synchronized boolean isIdle() {
		// This uses the same monitor as the hand-over in addNewTask, so it never catches a job
		// between the waiting list and the running map.
		return WaittingTaskList.getInstance().isEmpty() && RunningTaskMap.getInstance().isEmpty();
	}

	private static boolean reportsToScreen(int type) {
		return type == TaskInfo.TYPE_DELETE || type == TaskInfo.TYPE_PASTE || type == TaskInfo.TYPE_RENAME
				|| type == TaskInfo.TYPE_CREATE_FOLDER;
	}

	private void runTask(TaskInfo task) {
		RunningTaskMap running = RunningTaskMap.getInstance();
		try {
			switch (task.getBaseTaskType()) {
				case TaskInfo.TYPE_STORAGE:
					runStorage(task);
					break;
				case TaskInfo.TYPE_SAFE_COUNT:
					runSafeCount(task);
					break;
				case TaskInfo.TYPE_DELETE:
					runDelete(task);
					break;
				case TaskInfo.TYPE_PASTE:
					runPaste(task);
					break;
				case TaskInfo.TYPE_RENAME:
					runRename(task);
					break;
				case TaskInfo.TYPE_CREATE_FOLDER:
					runCreateFolder(task);
					break;
				case TaskInfo.TYPE_ADD_FAVORITE:
				case TaskInfo.TYPE_REMOVE_FAVORITE:
					runFavorite(task);
					break;
				default:
					Log.w(TAG, "unknown task type " + task.getBaseTaskType());
			}
		} catch (Exception e) {
			Log.e(TAG, "task " + task.getBaseTaskType() + " failed", e);
		} finally {
			// The job always leaves the running map, even on failure, so isIdle can become true
			// again.
			running.remove(task);
		}
	}

	/** Type 20: each volume's total and free bytes, one progress report per volume. */
	private void runStorage(TaskInfo task) {
		List<TaskInfo> jobs = task.getTaskInfoList();
		if (jobs == null) {
			// With no sub-jobs, the task itself is the single volume to measure.
			jobs = Collections.singletonList(task);
		}
		for (TaskInfo job : jobs) {
			String path = job.getSrcPath();
			long total = StorageManager2.getTotalSize(path);
			long available = StorageManager2.getAvailableSize(path);
			ProgressInfo info = new ProgressInfo(job);
			info.setSizes(total, available);
			// For example, total 32 GB and available 12 GB gives the text 20 GB out of 32 GB,
			// while setSizes keeps the raw byte counts.
			info.setSizeText(FileUtils.sizeToString(null, total - available) + " / " + FileUtils.sizeToString(null, total));
			job.setProgressInfo(info);
			// Each volume job gets its own progress and finish call on its own listener.
			progress(job.getListener(), info);
			finished(job.getListener(), job);
		}
	}

	/** Rows of the private browser: installers, documents, music, pictures, videos, archives. */
	private static final int[] SAFE_COUNT_CATEGORIES = {FileCategoryStats.APK, FileCategoryStats.DOCUMENTS,
			FileCategoryStats.AUDIO, FileCategoryStats.IMAGES, FileCategoryStats.VIDEOS, FileCategoryStats.ARCHIVES};

	/** Type 39: the private files (tct_is_private = 1) of each private-browser row. */
	private void runSafeCount(TaskInfo task) {
		// Counts are kept by row index, in the order of SAFE_COUNT_CATEGORIES.
		int[] counts = new int[SAFE_COUNT_CATEGORIES.length];
		Cursor cursor = null;
		try {
			// Private rows are matched by tct_is_private, and rows whose format is 12289 are left
			// out.
			cursor = application.getContentResolver().query(MediaStore.Files.getContentUri("external"),
					new String[]{"_data", "mime_type"}, "tct_is_private = ? and format != ?",
					new String[]{"1", "12289"}, null);
			while (cursor != null && cursor.moveToNext()) {
				// Files whose category is not one of the rows, such as -1, are counted nowhere.
				int category = categoryOf(cursor.getString(0), cursor.getString(1));
				for (int i = 0; i < SAFE_COUNT_CATEGORIES.length; i++) {
					if (SAFE_COUNT_CATEGORIES[i] == category) {
						counts[i]++;
					}
				}
			}
		} catch (Exception e) {
			// A failed query is only logged; the counts read so far, possibly all zero, are still
			// reported below.
			Log.e(TAG, "private count failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Without a callback the count is worked out but nothing reports it, and no onTaskFinished
		// is sent either.
		if (task.getSafeCountCallback() == null) {
			return;
		}
		for (int i = 0; i < counts.length; i++) {
			// One row per category, and its index i lines up with SAFE_COUNT_CATEGORIES.
			TaskInfo row = new TaskInfo(application, null, TaskInfo.TYPE_SAFE_COUNT);
			row.setCategoryIndex(i);
			row.setSearchContent(String.valueOf(counts[i]));
			task.getSafeCountCallback().onCountReady(row);
		}
	}

	/** The category a file falls in by its type: 0..2 media, 4 archives, 5 apk, 7 documents, -1 other. */
	public static int categoryOf(String path, String mime) {
		if (mime == null && path != null) {
			// A type is worked out from the path only when the caller gave none.
			mime = FileUtils.getMimeType(path);
		}
		String ext = path == null ? "" : FileUtils.getExtension(path);
		// MIME checks come first, so a media type wins over any extension check below.
		if (mime != null && mime.startsWith("image/")) {
			return FileCategoryStats.IMAGES;
		}
		if (mime != null && mime.startsWith("video/")) {
			return FileCategoryStats.VIDEOS;
		}
		if (mime != null && mime.startsWith("audio/")) {
			return FileCategoryStats.AUDIO;
		}
		if ("apk".equals(ext)) {
			return FileCategoryStats.APK;
		}
		// Extensions are compared with lower-case literals only.
		if ("zip".equals(ext) || "rar".equals(ext) || "tar".equals(ext) || "7z".equals(ext)) {
			return FileCategoryStats.ARCHIVES;
		}
		// matches needs the whole extension to fit, so "docx" and "doc" match but "docxx" does
		// not; for example "report.docx" with type "application/octet-stream" gives 7.
		if ((mime != null && mime.startsWith("text/")) || ext.matches("docx?|xlsx?|xlsm|pptx?|pdf|vcf|vcs")) {
			return FileCategoryStats.DOCUMENTS;
		}
		return -1;
	}

	/** Type 52: deletes the files; a missing one is reported as an error and the rest go on. */
	private void runDelete(TaskInfo task) {
		TaskResultListener listener = task.getListener();
		started(listener);
		List<FileInfo> files = task.getFiles();
		List<FileInfo> gone = new ArrayList<FileInfo>();
		List<String> scan = new ArrayList<String>();
		int error = TaskInfo.ERROR_NONE;
		// Progress is reported as 1-based counts, from 1 out of n up to n out of n.
		for (int i = 0; i < files.size(); i++) {
			FileInfo info = files.get(i);
			File file = info.getFile();
			int fileError = TaskInfo.ERROR_NONE;
			// A missing file is reported but does not stop the loop.
			if (file == null || !file.exists()) {
				fileError = TaskInfo.ERROR_SOURCE_MISSING;
			} else if (!FileUtils.deleteFile(file)) {
				fileError = TaskInfo.ERROR_FAILED;
			}
			if (fileError == TaskInfo.ERROR_NONE) {
				gone.add(info);
				scan.add(file.getAbsolutePath());
			} else {
				// The overall error is the last failing file's code; earlier failures are
				// overwritten.
				error = fileError;
			}
			report(task, i + 1, files.size(), info, fileError);
		}
		// Only files that were really deleted are dropped from the lists and caches.
		forget(gone);
		// The deleted paths are scanned so that MediaStore drops its rows for them.
		new MediaScanHelper(application).scanPaths(scan);
		end(task, error);
		// The event carries true only when every file was deleted.
		postOnMain(new DeleteEvent(error == TaskInfo.ERROR_NONE));
	}

	/** Type 53: moves (or, when isCopy, copies) the files into the destination folder. */
	private void runPaste(TaskInfo task) {
		TaskResultListener listener = task.getListener();
		started(listener);
		File dest = new File(task.getDestPath());
		List<FileInfo> files = task.getFiles();
		List<FileInfo> moved = new ArrayList<FileInfo>();
		List<String> scan = new ArrayList<String>();
		int error = TaskInfo.ERROR_NONE;
		for (int i = 0; i < files.size(); i++) {
			FileInfo info = files.get(i);
			File source = info.getFile();
			int fileError = TaskInfo.ERROR_NONE;
			File target = null;
			if (source == null || !source.exists()) {
				fileError = TaskInfo.ERROR_SOURCE_MISSING;
			} else if (!dest.isDirectory()) {
				fileError = TaskInfo.ERROR_FAILED;
			} else if (isInside(dest, source)) {
				fileError = TaskInfo.ERROR_INTO_ITSELF;
			} else {
				// FileUtils.freeName picks the target from the destination folder and the source
				// name.
				target = FileUtils.freeName(dest, source.getName());
				try {
					if (task.isCopy()) {
						FileUtils.copyFile(source, target);
					} else if (!source.renameTo(target)) {
						FileUtils.copyFile(source, target);
						FileUtils.deleteFile(source);
					}
				} catch (IOException e) {
					Log.e(TAG, "paste " + source + " failed", e);
					// target is always set before the try, so a partial copy can be removed here.
					FileUtils.deleteFile(target);
					fileError = TaskInfo.ERROR_FAILED;
				}
			}
			if (fileError == TaskInfo.ERROR_NONE) {
				// The new file is added to the destination's cached listing so the folder shows it
				// without a rescan.
				FileInfo added = new FileInfo(application, target);
				if (application.fileListCache != null) {
					application.fileListCache.addCacheFiles(dest.getAbsolutePath(), added);
				}
				scan.add(target.getAbsolutePath());
				// For a move, the source path is also dropped from the lists and scanned so
				// MediaStore forgets it.
				if (!task.isCopy()) {
					moved.add(info);
					scan.add(source.getAbsolutePath());
				}
			} else {
				error = fileError;
			}
			report(task, i + 1, files.size(), info, fileError);
		}
		forget(moved);
		// After a move the cut pick is cleared, so the same files cannot be pasted again from a
		// path that is now empty.
		if (!task.isCopy() && mode == MODE_CUT) {
			selectedFiles.clear();
			mode = MODE_NONE;
		}
		new MediaScanHelper(application).scanPaths(scan);
		end(task, error);
		// The event is posted whether or not every file succeeded.
		postOnMain(new ScanEvent(true, dest.getAbsolutePath()));
	}

	/** Type 54: gives the file in srcPath the new name, in its folder. */
	private void runRename(TaskInfo task) {
		started(task.getListener());
		File source = new File(task.getSrcPath());
		// The new name stays in the source's own folder.
		File target = new File(source.getParentFile(), task.getNewName());
		int error = TaskInfo.ERROR_NONE;
		if (!source.exists()) {
			error = TaskInfo.ERROR_SOURCE_MISSING;
		} else if (target.exists()) {
			error = TaskInfo.ERROR_TARGET_EXISTS;
		} else if (!source.renameTo(target)) {
			error = TaskInfo.ERROR_FAILED;
		}
		if (error == TaskInfo.ERROR_NONE) {
			// The old path is dropped from the lists and caches, and the new one is added to its
			// folder's cached listing.
			forget(Collections.singletonList(new FileInfo(application, source)));
			if (application.fileListCache != null) {
				application.fileListCache.addCacheFiles(target.getParent(), new FileInfo(application, target));
			}
			List<String> scan = new ArrayList<String>();
			scan.add(source.getAbsolutePath());
			scan.add(target.getAbsolutePath());
			new MediaScanHelper(application).scanPaths(scan);
		}
		// There is one progress report under the old name, sent on success and on failure alike.
		report(task, 1, 1, new FileInfo(application, source), error);
		end(task, error);
	}

	/** Type 55: makes the folder newName in destPath. */
	private void runCreateFolder(TaskInfo task) {
		started(task.getListener());
		File folder = new File(task.getDestPath(), task.getNewName());
		int error = TaskInfo.ERROR_NONE;
		if (folder.exists()) {
			error = TaskInfo.ERROR_TARGET_EXISTS;
		} else if (!folder.mkdirs()) {
			error = TaskInfo.ERROR_FAILED;
		}
		if (error == TaskInfo.ERROR_NONE) {
			if (application.fileListCache != null) {
				application.fileListCache.addCacheFiles(task.getDestPath(), new FileInfo(application, folder));
			}
			new MediaScanHelper(application).scanPath(folder.getAbsolutePath());
		}
		// Unlike the other handlers, this one sends no progress report before finishing.
		end(task, error);
	}

	/** Types 56 and 57: adds the files to, or removes them from, favorite_db.db. */
	private void runFavorite(TaskInfo task) {
		FavoriteDbHelper helper = new FavoriteDbHelper(application);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			for (FileInfo info : task.getFiles()) {
				String path = info.getFileAbsolutePath();
				// Deleting first means an add never leaves two rows for one path, and a remove
				// clears every row for that path.
				db.delete("favorite_file", "_data=?", new String[]{path});
				if (task.getBaseTaskType() == TaskInfo.TYPE_ADD_FAVORITE) {
					ContentValues values = new ContentValues();
					values.put("_data", path);
					db.insert("favorite_file", null, values);
				}
			}
		} finally {
			helper.markClosed();
			// The finally block closes the database even if an insert or delete throws.
			db.close();
		}
		if (application.fileListCache != null) {
			// The cached favourites list is thrown away so the category is rebuilt from the
			// database next time.
			application.fileListCache.removeCache(String.valueOf(FileCategoryStats.FAVOURITES));
		}
		end(task, TaskInfo.ERROR_NONE);
	}

	/** Drops files that left their folder from the list shown, the shared lists and the caches. */
	private void forget(List<FileInfo> files) {
		if (files.isEmpty()) {
			return;
		}
		synchronized (this) {
			// This takes the same monitor as getFileList and setFileList.
			fileList.removeAll(files);
		}
		selectedFiles.removeAll(files);
		List<List<FileInfo>> shared = new ArrayList<List<FileInfo>>();
		shared.add(application.fileItems);
		shared.add(application.searchResults);
		shared.add(application.recentFiles);
		shared.add(application.largeFiles);
		shared.add(application.redundantFiles);
		shared.add(application.duplicateFiles);
		shared.add(application.fileInfoList);
		// Lists the application has not created yet are null and are skipped.
		for (List<FileInfo> list : shared) {
			if (list != null) {
				list.removeAll(files);
			}
		}
		if (application.fileListCache != null) {
			for (FileInfo info : files) {
				application.fileListCache.removeCacheFile(info);
				// removeCache by path also drops the cached listing of a removed folder itself.
				application.fileListCache.removeCache(info.getFileAbsolutePath());
			}
		}
	}


	private static boolean isInside(File folder, File source) {
		// The separator is added to both paths so that a shared name prefix does not count as
		// inside. For example source /s/A and destination /s/AB give false, destination /s/A/x
		// gives true, and destination /s/A itself also gives true.
		String dest = folder.getAbsolutePath() + File.separator;
		return source.isDirectory() && dest.startsWith(source.getAbsolutePath() + File.separator);
	}

	private void report(TaskInfo task, int done, int count, FileInfo file, int error) {
		ProgressInfo info = new ProgressInfo(task);
		info.setProgress(done, count, file.getFileName());
		info.setErrorCode(error);
		task.setProgressInfo(info);
		progress(task.getListener(), info);
	}

	private void end(TaskInfo task, int error) {
		task.setErrorCode(error);
		// The result code is 0 on full success and -1 if any file failed.
		task.setResultCode(error == TaskInfo.ERROR_NONE ? 0 : -1);
		finished(task.getListener(), task);
	}

	private void postOnMain(final Object event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Listeners on the EventBus get delete and scan events on the main thread.
				EventBus.getInstance().post(event);
			}
		});
	}

	// A screen's listener failing must not stop the file work, so each call is caught.

	private static void started(TaskResultListener listener) {
		try {
			if (listener != null) {
				listener.sendTaskResult();
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "listener failed", e);
		}
	}

	private static void progress(TaskResultListener listener, ProgressInfo info) {
		try {
			if (listener != null) {
				listener.onProgress(info);
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "listener failed", e);
		}
	}

	private static void finished(TaskResultListener listener, TaskInfo task) {
		try {
			if (listener != null) {
				listener.onTaskFinished(task);
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "listener failed", e);
		}
	}
}
