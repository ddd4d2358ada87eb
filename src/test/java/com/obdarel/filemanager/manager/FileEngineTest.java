/*
 * Drives app.fileManager through its queue and checks the results on disk, in the app's lists, on
 * the EventBus and in the SelectionTracker. Most jobs are queued by CommonUtils.getBaseTaskInfo
 * itself; the storage query is wrapped in a TaskInfo batch and passed to addNewTask. waitIdle then
 * polls isIdle and flushes the main looper, so that progress callbacks and EventBus posts have
 * landed before any assertion. Files are created under the external storage root, each holding its
 * own relative path as content, so a moved file's origin can be read back.
 */
package com.obdarel.filemanager.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.singleton.SelectionTracker;
import com.obdarel.filemanager.stub.MediaProviderStub;
import com.obdarel.filemanager.task.ProgressInfo;
import com.obdarel.filemanager.taskcallback.TaskResultListener;
import com.obdarel.filemanager.taskcallback.TaskResultNotifier;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.PrivacyModeHelper;
import com.obdarel.filemanager.utils.TaskInfo;
import com.ralrobex.spaceplus.eventbus.DeleteEvent;
import com.ralrobex.spaceplus.eventbus.EventBus;
import com.ralrobex.spaceplus.eventbus.EventSubscriber;
import com.ralrobex.spaceplus.eventbus.ScanEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The jobs app.fileManager runs: storage info, file operations and private-file counts. */
@RunWith(RobolectricTestRunner.class)
public class FileEngineTest {
	private FileManagerApplication app;
	private File root;
	/**
	 * Events arrive here in posting order, and the tests index into this list by position. JUnit
	 * builds a new instance for each test, so every test starts with an empty list.
	 */
	private final List<Object> events = new ArrayList<Object>();
	private final EventSubscriber<Object> subscriber = new EventSubscriber<Object>() {
		@Override
		public void onEvent(Object event) {
			events.add(event);
		}
	};

	@Before
	public void setUp() {
		app = (FileManagerApplication) RuntimeEnvironment.getApplication();
		root = Environment.getExternalStorageDirectory();
		// Subscribing in setUp and unsubscribing in tearDown keeps this instance's list from
		// collecting events posted by later tests.
		EventBus.getInstance().register(DeleteEvent.class, subscriber);
		EventBus.getInstance().register(ScanEvent.class, subscriber);
	}

	@After
	public void tearDown() {
		EventBus.getInstance().unregister(DeleteEvent.class, subscriber);
		EventBus.getInstance().unregister(ScanEvent.class, subscriber);
	}

	/**
	 * Creates missing parent folders and writes the relative path as content; for example,
	 * "Work/c.txt" contains the bytes of "Work/c.txt".
	 */
	private File file(String path) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(path.getBytes());
		out.close();
		return f;
	}

	private List<FileInfo> infos(File... files) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		for (File f : files) list.add(new FileInfo(app, f));
		return list;
	}

	/**
	 * The do-while sleeps at least once before the first isIdle check. The 10-second deadline
	 * turns a hung engine into a test failure instead of an endless wait.
	 */
	private void waitIdle() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		do {
			assertTrue("engine did not finish", System.currentTimeMillis() < end);
			Thread.sleep(5);
		} while (!app.fileManager.isIdle());
		// Callbacks posted to the main looper run only here, which is why results are read after
		// waitIdle returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storageInfoOfThePhoneVolumeGivesUsedTotalAndPercent() throws Exception {
		String phone = StorageManager2.getInstance().getPhonePath();
		// 4096-byte blocks: 1000 in all, 250 free
		ShadowStatFs.registerStats(phone, 1000, 250, 250);
		final List<ProgressInfo> reports = new ArrayList<ProgressInfo>();
		TaskResultListener listener = new TaskResultListener() {
			public void sendTaskResult() { }
			public void onProgress(ProgressInfo info) { reports.add(info); }
			public void onTaskFinished(TaskInfo task) { }
		};
		// The batch and its single base task both carry type 20, the storage-info job; the
		// listener is attached to the base task, not to the batch.
		TaskInfo batch = new TaskInfo(app, null, 20);
		batch.setTaskInfoList(Collections.singletonList(
				CommonUtils.getBaseTaskInfo(app, listener, 20, 0, 1, null, null, phone, null)));
		app.fileManager.addNewTask(batch);
		waitIdle();

		assertEquals(1, reports.size());
		ProgressInfo info = reports.get(0);
		assertEquals(20, info.getTaskInfo().getBaseTaskType());
		// Worked numbers: the total is 1000 × 4096 = 4,096,000 bytes and the available space is
		// 250 × 4096 = 1,024,000, leaving 3,072,000 used.
		assertEquals(4096000L, info.getTotal());
		assertEquals(1024000L, info.getAvailable());
		// 3,072,000 / 1,048,576 ≈ 2.93 gives "2.9 MB", and 4,096,000 / 1,048,576 ≈ 3.91 gives "3.9
		// MB", so the text divides by 1024 × 1024 and keeps one decimal.
		assertEquals("2.9 MB / 3.9 MB", info.getSizeText());
		// (3,072,000 × 100) / 4,096,000 = 75 in integer arithmetic.
		assertEquals(75, (int) ((info.getTotal() - info.getAvailable()) * 100 / info.getTotal()));
		assertFalse(CommonUtils.isPhoneStorageZero());
	}

	@Test
	public void copyMoveAndDeleteChangeTheFoldersAndReportCompletion() throws Exception {
		SelectionTracker tracker = new SelectionTracker();
		// The tracker set on the app is where getLastResult reads the latest finished job's type
		// and codes.
		app.setSelectionTracker(tracker);
		File a = file("Work/a.txt"), b = file("Work/b.txt"), c = file("Work/c.txt");
		File dest = new File(root, "Dest");
		dest.mkdirs();
		// This already existing Dest/a.txt is what forces the copied a.txt to take a new name.
		file("Dest/a.txt");

		// copy: the name is taken in Dest, so the copy gets "a (1).txt"; the source stays
		CommonUtils.getBaseTaskInfo(app, -1, "Copy", 53, -1, -1, null, null, dest.getPath(), null,
				infos(a), true, -1, null);
		// paste of cut files: they leave Work
		CommonUtils.getBaseTaskInfo(app, -1, "Paste", 53, -1, -1, null, null, dest.getPath(), null,
				infos(b, c), false, -1, null);
		// One wait covers both queued jobs, because isIdle only turns true after the queue has
		// drained.
		waitIdle();
		assertTrue(a.exists());
		assertFalse(b.exists() || c.exists());
		// File.list gives no fixed order, so the names are sorted before they are compared.
		assertEquals(Arrays.asList("a (1).txt", "a.txt", "b.txt", "c.txt"), sorted(dest.list()));
		// The content "Work/c.txt" shows that Dest/c.txt is the cut file moved over, not a new
		// empty one.
		assertEquals("Work/c.txt", read(new File(dest, "c.txt")));
		// The copy and the paste post two events in all, and the second one is a ScanEvent whose
		// isEnter is true.
		assertEquals(2, events.size());
		assertTrue(((ScanEvent) events.get(1)).isEnter());
		assertEquals(53, tracker.getLastResult().getBaseTaskType());
		assertEquals(0, tracker.getLastResult().getResultCode());

		// delete: the file goes, and so does its row in the app's shared lists
		app.largeFiles.addAll(infos(a, new File(dest, "b.txt")));
		// The "scan_result_enter_from_largefiles" origin ties this delete to app.largeFiles, which
		// is why that list must be empty afterwards.
		CommonUtils.getBaseTaskInfo(app, -1, "Delete", 52, -1, null, 1, infos(a, new File(dest, "b.txt")),
				null, null, "scan_result_enter_from_largefiles");
		waitIdle();
		assertFalse(a.exists());
		assertEquals(Arrays.asList("a (1).txt", "a.txt", "c.txt"), sorted(dest.list()));
		assertTrue(app.largeFiles.isEmpty());
		// The delete's DeleteEvent comes third, after the two events from the copy and the paste.
		assertTrue(((DeleteEvent) events.get(2)).isSuccess());
		assertEquals(52, tracker.getLastResult().getBaseTaskType());
	}

	@Test
	public void aMissingSourceReportsItsErrorAndTheRestGoesOn() throws Exception {
		SelectionTracker tracker = new SelectionTracker();
		app.setSelectionTracker(tracker);
		File kept = file("Work/k.txt");
		File gone = new File(root, "Work/gone.txt");
		// The missing file is listed before the existing one, yet kept.txt is still deleted, so
		// one failure does not stop the rest of the batch.
		CommonUtils.getBaseTaskInfo(app, -1, "Delete", 52, -1, null, 1, infos(gone, kept), null, null, null);
		waitIdle();
		assertFalse(kept.exists());
		// Any failed item makes the batch's DeleteEvent report failure, even though the other file
		// was removed.
		assertFalse(((DeleteEvent) events.get(0)).isSuccess());
		TaskInfo result = tracker.getLastResult();
		assertEquals(TaskInfo.ERROR_SOURCE_MISSING, result.getErrorCode());
		assertEquals(-1, result.getResultCode());

		// A paste whose only source is missing reports the same ERROR_SOURCE_MISSING code as the
		// delete.
		CommonUtils.getBaseTaskInfo(app, -1, "Paste", 53, -1, -1, null, null, new File(root, "Work").getPath(),
				null, infos(gone), false, -1, null);
		waitIdle();
		assertEquals(TaskInfo.ERROR_SOURCE_MISSING, tracker.getLastResult().getErrorCode());
	}

	@Test
	public void privateFilesAreCountedByRowAndInAll() throws Exception {
		file("Docs/p.pdf");
		file("Docs/q.txt");
		file("Pics/p.jpg");
		file("Pics/open.jpg");
		// The media provider is set up before any private flags are written or counted.
		MediaProviderStub.setUp();
		PrivacyModeHelper.getInstance(app).setFilePrivateFlag("com.lite.filemanager", Arrays.asList(
				new File(root, "Docs/p.pdf").getPath(), new File(root, "Docs/q.txt").getPath(),
				new File(root, "Pics/p.jpg").getPath()), true);

		// There are six slots, one per category and indexed by getCategoryIndex; the callback
		// delivers each count as text through getSearchContent.
		final String[] rows = new String[6];
		SafeFileCounter.getInstance(app).requestSafeCount(new SafeFileCounter.SafeCountCallback() {
			@Override
			public void onCountReady(TaskInfo info) {
				rows[info.getCategoryIndex()] = info.getSearchContent();
			}
		});
		// Waiting is needed because the counts are computed by the engine and delivered to the
		// callback asynchronously.
		waitIdle();
		// installers, documents, music, pictures, videos, archives
		assertArrayEquals(new String[]{"0", "2", "0", "1", "0", "0"}, rows);

		// While the system privacy-mode setting is unset, no file counts as private. Once it is 1,
		// all three flagged files count; the unflagged open.jpg is left out.
		assertEquals(0, SafeFileCounter.countPrivateFiles(app));
		Settings.System.putInt(app.getContentResolver(), PrivacyModeHelper.SETTING_PRIVACY_MODE, 1);
		assertEquals(3, SafeFileCounter.countPrivateFiles(app));
	}

	@Test
	public void aNewFlagManagerMarksAndUnmarksFilesPrivate() throws Exception {
		String path = file("Pics/m.jpg").getPath();
		MediaProviderStub.setUp();
		ArrayList<String> paths = new ArrayList<String>(Arrays.asList(path));
		// Separate PrivacyFlagManager instances mark and unmark the file, so the flag is kept by
		// PrivacyModeHelper and not by the manager object.
		new PrivacyFlagManager(app).markPrivate(paths);
		assertTrue(PrivacyModeHelper.getInstance(app).isPrivateFile("com.lite.filemanager", path));
		new PrivacyFlagManager(app).unmarkPrivate(paths);
		assertFalse(PrivacyModeHelper.getInstance(app).isPrivateFile("com.lite.filemanager", path));
	}

	/** A screen's tracker set after a job started still gets the job's error reports. */
	@Test
	public void anErrorReportBeforeTheStartReachesTheScreensTracker() {
		SelectionTracker tracker = new SelectionTracker();
		app.setSelectionTracker(tracker);
		ProgressInfo info = new ProgressInfo(TaskInfo.TYPE_PASTE, 0);
		info.setErrorCode(TaskInfo.ERROR_NO_SPACE);
		// The notifier's TaskInfo has no listener of its own, yet the error still reaches the
		// tracker set on the app.
		new TaskResultNotifier(new TaskInfo(TaskInfo.TYPE_PASTE)).onProgress(info);
		assertEquals(TaskInfo.ERROR_NO_SPACE, tracker.getLastResult().getErrorCode());
	}

	private static List<String> sorted(String[] names) {
		List<String> list = new ArrayList<String>(Arrays.asList(names));
		Collections.sort(list);
		return list;
	}

	/**
	 * Reads the file in one call into a buffer sized by its length and decodes it with the default
	 * charset.
	 */
	private static String read(File f) throws Exception {
		java.io.FileInputStream in = new java.io.FileInputStream(f);
		byte[] data = new byte[(int) f.length()];
		in.read(data);
		in.close();
		return new String(data);
	}
}
