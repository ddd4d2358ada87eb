/*
 * Keeps one instance per application context. loadCounts queues its work on the instance's own
 * single worker thread. There, each tile's category cache is rebuilt with CategoryCacheUpdateTask,
 * the result is read back from app.fileListCache under the category number, and the callback fires
 * once per tile on that worker thread. The static fields are plain public state that the screens
 * read and write directly. The two folder helpers work out where downloads and bluetooth files
 * live on each storage root and how many bytes they hold.
 */
package com.obdarel.filemanager.manager;

import android.content.Context;

import com.evrovan.core.task.CategoryCacheUpdateTask;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.FileUtils;
import com.obdarel.filemanager.utils.TaskInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The file categories by the numbers the app uses (0 images, 1 videos, 2 audio, 3 downloads,
 * 4 archives, 5 apk, 6 bluetooth, 7 documents, 8 favourites, 20000 recent) and the state the
 * screens share about them: the category shown (currentCategory, -1 none), the kind of list
 * (categoryType 1 category, 2 folder; the private pickers put the chosen category there), the
 * category key and the home tiles' counts. loadCounts builds each category's list and reports its
 * size.
 */
public class FileCategoryStats {

	public static final int IMAGES = 0;
	public static final int VIDEOS = 1;
	public static final int AUDIO = 2;
	public static final int DOWNLOADS = 3;
	public static final int ARCHIVES = 4;
	public static final int APK = 5;
	public static final int BLUETOOTH = 6;
	public static final int DOCUMENTS = 7;
	public static final int FAVOURITES = 8;
	public static final int RECENT = 20000;
	/** Categories with a home tile, in tile order. */
	private static final int[] TILE_CATEGORIES = {IMAGES, VIDEOS, AUDIO, DOWNLOADS, ARCHIVES, APK, BLUETOOTH,
			DOCUMENTS, FAVOURITES};

	public static int currentCategory = -1;
	public static int categoryType = 0;
	public static int categoryKey = -1;
	public static int categoryMode = 1;
	public static int category = -1;
	/** Count text of each home tile, by tile index. */
	public static Map<Integer, String> categoryCounts = new HashMap<Integer, String>();

	private static FileCategoryStats instance;

	private final Context context;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private FileCategoryStats(Context context) {
		// Keeping the application context means the instance does not hold on to an activity; the
		// given context is used only when there is no application context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized FileCategoryStats getInstance(Context context) {
		// a new application (a new process, or a test) gets an instance of its own
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new FileCategoryStats(context);
		}
		return instance;
	}

	/** Back to nothing shown. */
	public void reset() {
		// categoryType, category and categoryCounts are left as they are.
		currentCategory = -1;
		categoryKey = -1;
		categoryMode = 1;
	}

	public interface CountCallback {
		void onCountLoaded(TaskInfo info);
	}

	/**
	 * Off the main thread, builds and caches each tile's category list and reports its size: one
	 * TaskInfo per tile with the tile index and the count text.
	 */
	public void loadCounts(final CountCallback callback) {
		// The executor has one thread, so overlapping loadCounts calls run one after the other,
		// never at the same time.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				FileManagerApplication app = FileManagerApplication.getInstance();
				for (int i = 0; i < TILE_CATEGORIES.length; i++) {
					int cat = TILE_CATEGORIES[i];
					// run is called directly, so the cache is filled on this thread before the
					// lookup on the next line reads it.
					new CategoryCacheUpdateTask(context, cat, null).run();
					List<FileInfo> list = app.fileListCache.get(String.valueOf(cat));
					// the task keeps an old list when it finds nothing; an empty category is 0
					int count = list == null || !stillThere(list) ? 0 : list.size();
					TaskInfo info = new TaskInfo(app, null, TaskInfo.TYPE_CATEGORY_COUNT);
					info.setCategoryIndex(i);
					info.setSearchContent(String.valueOf(count));
					// The callback fires on the worker thread, so a screen must move to the main
					// thread before touching views.
					callback.onCountLoaded(info);
				}
			}
		});
	}

	/**
	 * Returns true at the first file that exists, so an empty list gives false.
	 */
	private static boolean stillThere(List<FileInfo> list) {
		for (FileInfo f : list) {
			if (f.getFile() != null && f.getFile().exists()) {
				return true;
			}
		}
		return false;
	}

	/** The folder of a folder-based category (3 downloads, 6 bluetooth) under a storage root. */
	public static String getCategoryFolder(String root, int category) {
		// Every category other than bluetooth maps to the Download folder; for example root
		// "/storage/emulated/0" with category 3 gives "/storage/emulated/0/Download".
		if (category == BLUETOOTH) {
			return root + File.separator + "bluetooth";
		}
		return root + File.separator + "Download";
	}

	/** Bytes held by a folder-based category (3, 6) on the phone and the external volume, as listed. */
	public static long getCategorySize(Context context, int category) {
		StorageManager2 sm = StorageManager2.getInstance();
		long size = 0;
		String[] roots = {sm.getInternalPath(), sm.getExternalPath()};
		for (String root : roots) {
			// A null root, such as a phone with no external volume, is skipped and adds nothing.
			if (root != null) {
				File folder = new File(getCategoryFolder(root, category));
				if (folder.exists()) {
					// Sizes from both roots are added up, so the result covers the phone and the
					// external volume together.
					size += FileUtils.getSize(folder);
				}
			}
		}
		return size;
	}
}
