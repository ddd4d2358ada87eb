/*
 * Writes a small file tree under the emulated external storage and stubs the media provider. The
 * tests then queue cache update tasks through app.taskManager and compare the sorted names left in
 * app.fileListCache under each key. The tasks finish asynchronously and each reports through the
 * shared callback, which records its cache key. waitFinished polls that record while draining the
 * main looper, so tests wait on a count of callbacks rather than on specific tasks.
 */
package com.evrovan.core.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.favorite.FavoriteDbHelper;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.SafeFileCounter;
import com.obdarel.filemanager.stub.MediaProviderStub;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.PrivacyModeHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Category lists and folder listings built by the cache tasks that app.taskManager schedules. */
@RunWith(RobolectricTestRunner.class)
public class CacheTasksTest {
	private FileManagerApplication app;
	private File root;
	/**
	 * Filled by the callback in arrival order; JUnit creates a new test instance for each test, so
	 * it starts empty every time.
	 */
	private final List<String> finished = new ArrayList<String>();
	private final TaskCallback callback = new TaskCallback() {
		@Override
		public void onTaskFinished(CacheUpdateTask task, String cacheKey, boolean sameWithCache) {
			// A trailing "=" marks a list that matched the cache, so one string carries both
			// facts. An unchanged image category is recorded as "0=".
			finished.add(cacheKey + (sameWithCache ? "=" : ""));
		}
	};

	@Before
	public void setUp() throws Exception {
		app = (FileManagerApplication) RuntimeEnvironment.getApplication();
		root = Environment.getExternalStorageDirectory();
		// Each file holds its own name, so none is empty. The set mixes images, documents with a
		// lower- and an upper-case extension, an apk, a zip, text files at two depths and a music
		// file.
		for (String p : new String[]{"DCIM/a.jpg", "DCIM/b.png", "Documents/r.pdf", "Documents/s.DOCX",
				"Documents/t.apk", "Download/z.zip", "Download/n.txt", "Download/sub/x.txt", "Music/m.mp3"}) {
			write(new File(root, p));
		}
		MediaProviderStub.setUp();
	}

	static void write(File f) throws Exception {
		// mkdirs creates missing folders such as Download/sub before the file is opened.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(f.getName().getBytes());
		out.close();
	}

	private Set<String> cached(String key) {
		Set<String> names = new TreeSet<String>();
		// A TreeSet sorts and de-duplicates the names, so assertions ignore the order of the
		// cached list.
		for (FileInfo f : app.fileListCache.get(key)) {
			names.add(f.getFileName());
		}
		return names;
	}

	private void waitFinished(int n) throws Exception {
		// Allows the tasks 10 seconds in total. The assertion inside the loop fails the test once
		// that time passes with fewer than n callbacks.
		long end = System.currentTimeMillis() + 10000;
		while (finished.size() < n) {
			assertTrue("tasks did not finish", System.currentTimeMillis() < end);
			Thread.sleep(5);
			// Idling the main looper runs whatever has been posted to the main thread, so
			// callbacks posted there can arrive. The short sleep gives worker threads time to
			// progress.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void categoryListsAreBuiltFromMediaStoreFoldersAndFavourites() throws Exception {
		// Two favourite rows go straight into favorite_file: one for an existing file and one for
		// a path that was never created.
		FavoriteDbHelper fav = new FavoriteDbHelper(app);
		ContentValues row = new ContentValues();
		row.put("_data", new File(root, "Music/m.mp3").getPath());
		fav.getWritableDatabase().insert("favorite_file", null, row);
		row.put("_data", new File(root, "gone.txt").getPath());
		fav.getWritableDatabase().insert("favorite_file", null, row);
		fav.close();

		// Categories 0, 7, 3 and 8 are queued together, and waitFinished(4) waits for all four
		// callbacks in any order.
		for (int category : new int[]{0, 7, 3, 8}) {
			app.taskManager.updateCategoryCache(category, callback);
		}
		waitFinished(4);
		assertEquals(set("a.jpg", "b.png"), cached("0"));
		// Category 7 takes the pdf and the upper-case .DOCX but not the apk. Category 3 takes
		// n.txt and z.zip but not sub/x.txt. Category 8 never shows the missing gone.txt.
		assertEquals(set("r.pdf", "s.DOCX"), cached("7"));
		assertEquals(set("n.txt", "z.zip"), cached("3"));
		assertEquals(set("m.mp3"), cached("8"));
		// The first image entry carries its DCIM folder as the parent path and an image/ MIME
		// type.
		FileInfo image = app.fileListCache.get("0").get(0);
		assertEquals(new File(root, "DCIM").getPath(), image.getFileParentPath());
		assertTrue(image.getMime().startsWith("image/"));

		// the same images again: the callback hears the list is unchanged
		app.taskManager.updateCategoryCache(0, callback);
		// The fifth callback belongs to the repeated image task, and "0=" shows the rebuilt list
		// equalled the cached one.
		waitFinished(5);
		assertEquals("0=", finished.get(4));
	}

	@Test
	public void theAppGoingToTheBackgroundMidScanKeepsTheWholeList() throws Exception {
		// The subclass sets app.isPaused to true from the second isCanceled call on, while still
		// returning the base answer. Both images still being cached shows the pause did not cut
		// the list short.
		app.taskManager.addTask(new CategoryCacheUpdateTask(app, 0, callback) {
			int rows;

			@Override
			public boolean isCanceled() {
				app.isPaused = ++rows > 1; // after the first image is read
				return super.isCanceled();
			}
		});
		waitFinished(1);
		assertEquals(set("a.jpg", "b.png"), cached("0"));
	}

	@Test
	public void aFolderTaskWithoutAPathOnTheHomeLetsTheNextRun() throws Exception {
		// With no shared tag and no current category, a task with a null path is queued ahead of
		// the real folder task. Both callbacks arriving shows it ends without holding up the
		// Download listing.
		app.sharedTag = null;
		FileCategoryStats.currentCategory = -1;
		app.taskManager.updateFileCache(null, callback);
		String download = new File(root, "Download").getPath();
		app.taskManager.updateFileCache(download, callback);
		waitFinished(2);
		// A folder listing holds direct children only: sub appears as an entry, its x.txt does
		// not.
		assertEquals(set("n.txt", "sub", "z.zip"), cached(download));
	}

	@Test
	public void folderListingIsBuiltAndCached() throws Exception {
		String download = new File(root, "Download").getPath();
		app.taskManager.updateFileCache(download, callback);
		waitFinished(1);
		// A folder task reports its absolute path as the key, with no "=" because nothing was
		// cached before.
		assertEquals(download, finished.get(0));
		assertEquals(set("n.txt", "sub", "z.zip"), cached(download));
		for (FileInfo f : app.fileListCache.get(download)) {
			// Only "sub" is marked as a directory, and every entry names the Download folder
			// itself as parent.
			assertEquals(f.getFileName().equals("sub"), f.isDirectory());
			assertEquals(download, f.getFileParentPath());
		}
		// indexOf finds the entry by name, since the test does not rely on the cache's order.
		assertEquals("application/zip", app.fileListCache.get(download).get(indexOf(download, "z.zip")).getMime());
	}

	@Test
	public void addingPrivateFilesListsTheOpenOnesOfThePhoneStorageWhereverItLies() throws Exception {
		// Privacy mode is switched on in the system settings and Documents/r.pdf is marked private
		// before the document task runs.
		Settings.System.putInt(app.getContentResolver(), PrivacyModeHelper.SETTING_PRIVACY_MODE, 1);
		PrivacyModeHelper.getInstance(app).setFilePrivateFlag("com.lite.filemanager",
				Arrays.asList(new File(root, "Documents/r.pdf").getPath()), true);
		// countMode is static, so it is put back to 1 in finally and cannot leak into later tests
		// when an assertion fails.
		SafeFileCounter.countMode = 2;
		try {
			app.taskManager.updateCategoryCache(7, callback);
			waitFinished(1);
			// text files count as documents here; the private pdf is left out
			assertEquals(set("n.txt", "s.DOCX", "x.txt"), cached("7"));
		} finally {
			SafeFileCounter.countMode = 1;
		}
	}

	private static Set<String> set(String... names) {
		// Sorting the expected names in a TreeSet matches the form cached() returns.
		return new TreeSet<String>(Arrays.asList(names));
	}

	private int indexOf(String key, String name) {
		// Returns -1 when no entry has the name; the caller's get would then throw.
		List<FileInfo> list = app.fileListCache.get(key);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getFileName().equals(name)) return i;
		}
		return -1;
	}
}
