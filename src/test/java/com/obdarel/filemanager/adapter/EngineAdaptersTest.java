/*
 * Fills the app's engine state (file list, selected files, safe folders and their databases,
 * preferences) and then inflates rows from the adapters to check the text, visibility and icon
 * alpha they show. Some rows fill in from background work that posts back to the main looper, so
 * idleUntil sleeps and drains that looper until the expected text appears. Every test uses the
 * same Robolectric application and external storage root from setUp, and makes its own files under
 * that root.
 */
package com.obdarel.filemanager.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.manager.FileDataManager;
import com.obdarel.filemanager.manager.SafeDatabaseHelper;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.manager.ThumbnailManager;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.SafeInfo;
import com.obdarel.filemanager.utils.SafeUtils;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;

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
import java.util.List;

/** Rows of the adapters that show the engine's data: file list, safes and volumes, safe counts. */
@RunWith(RobolectricTestRunner.class)
public class EngineAdaptersTest {
	private FileManagerApplication app;
	private File root;
	private FrameLayout parent;

	@Before
	public void setUp() {
		app = (FileManagerApplication) RuntimeEnvironment.getApplication();
		root = Environment.getExternalStorageDirectory();
		// Parent used only for inflation so rows get layout params; it is never added to a window
		// here.
		parent = new FrameLayout(app);
	}

	/**
	 * If the id is missing, findViewById gives null and getText throws a NullPointerException.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Polls for up to 5 s. Each round sleeps 5 ms so background threads can run, then executes
	 * what they posted to the main looper. The final assertEquals reports the last text seen if
	 * time ran out.
	 */
	private static void idleUntil(View row, int id, String expected) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!expected.equals(text(row, id)) && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, text(row, id));
	}

	@Test
	public void fileListRowsShowNameTimeOrSizeAndDimHiddenAndCutFiles() throws Exception {
		// 2048 zero bytes make the size column read "2.0 KB" (2048 / 1024 = 2.0).
		File doc = new File(root, "a.txt");
		FileOutputStream out = new FileOutputStream(doc);
		out.write(new byte[2048]);
		out.close();
		File folder = new File(root, "Music");
		folder.mkdirs();
		// This file is never created on disk; only its FileInfo is flagged hidden.
		FileInfo hidden = new FileInfo(app, new File(root, ".nomedia"));
		hidden.setHideFile(true);
		FileInfo docInfo = new FileInfo(app, doc);
		app.fileManager.setFileList(Arrays.asList(docInfo, new FileInfo(app, folder), hidden));
		// Marking the document as cut is what the row shows by dimming its icon to 0.6. A plain
		// folder stays at 1 and the hidden file drops to 0.3.
		app.fileManager.setSelectedFiles(Arrays.asList(docInfo), FileDataManager.MODE_CUT);
		app.mode = 2;

		FileListAdapter adapter = new FileListAdapter(app, app.fileManager, null);
		assertEquals(3, adapter.getCount());
		View row = adapter.getView(0, null, parent);
		assertEquals("a.txt", text(row, R.id.edit_adapter_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.edit_adapter_size).getVisibility());
		assertEquals("2.0 KB", text(row, R.id.edit_adapter_size));
		assertEquals(0.6f, ((ImageView) row.findViewById(R.id.edit_adapter_img)).getAlpha(), 0.01);

		View folderRow = adapter.getView(1, null, parent);
		assertEquals("Music", text(folderRow, R.id.edit_adapter_name));
		// Folder rows hide the size column; the next assertion checks that their time text is
		// filled in.
		assertEquals(View.GONE, folderRow.findViewById(R.id.edit_adapter_size).getVisibility());
		assertFalse(text(folderRow, R.id.edit_adapter_time).isEmpty());
		assertEquals(1f, ((ImageView) folderRow.findViewById(R.id.edit_adapter_img)).getAlpha(), 0.01);
		assertEquals(0.3f, ((ImageView) adapter.getView(2, null, parent).findViewById(R.id.edit_adapter_img)).getAlpha(), 0.01);
		// An index one past the end returns null rather than throwing.
		assertNull(adapter.getFileAt(3));
	}

	@Test
	public void safeStorageRowsShowVolumeUsageAndTheSafeInUse() throws Exception {
		String phone = StorageManager2.getInstance().getPhonePath();
		// Robolectric's StatFs uses 4096-byte blocks. 1000 blocks is 4,096,000 bytes, shown as 3.9
		// MB. 1000 - 250 free = 750 used blocks is 3,072,000 bytes, shown as 2.9 MB.
		ShadowStatFs.registerStats(phone, 1000, 250, 250);
		SafeStorageAdapter volumes = new SafeStorageAdapter(app, app, StorageManager2.getInstance());
		volumes.setMode(2);
		volumes.setSafeList(new ArrayList<SafeInfo>(Arrays.asList(
				new SafeInfo(null, app.getString(R.string.phone_storage), 0, null, null))));
		View row = volumes.getView(0, null, parent);
		assertEquals("Phone storage", text(row, R.id.safe_storage_name));
		// Volume usage is filled in later from the looper, so the row is polled rather than read
		// once.
		idleUntil(row, R.id.safe_storage_info, "2.9 MB / 3.9 MB");

		// The safe folder lives under .File_SafeBox on the phone root; getSafeItem is expected to
		// find exactly this one.
		File box = new File(root, ".File_SafeBox/0123456789abcdef0123456789abcdef");
		box.mkdirs();
		// Opening and closing the helper's database leaves the database file in the folder before
		// the scan runs.
		new SafeDatabaseHelper(app, box.getPath() + "/").getWritableDatabase().close();
		List<SafeInfo> safes = SafeUtils.getSafeItem(StorageManager2.getInstance(), app);
		assertEquals(1, safes.size());
		SafeStorageAdapter adapter = new SafeStorageAdapter(app, app, StorageManager2.getInstance());
		adapter.setSafeList(safes);
		View safeRow = adapter.getView(0, null, parent);
		// The row is named after Build.MODEL, and the safe in use gets "   (in use)" appended.
		assertEquals(Build.MODEL + "   (in use)", text(safeRow, R.id.safe_storage_name));
		assertTrue(text(safeRow, R.id.safe_storage_info).endsWith(" created Phone storage"));
		// No current-safe preference has been set yet, but the current path still resolves to the
		// box on phone storage.
		assertEquals(box.getPath(), SafeUtils.getCurrentSafePath(app));

		// the same safe copied to the SD card and opened there: only that row is in use
		File copy = new File(app.getCacheDir(), "sdcard1/.File_SafeBox/" + box.getName());
		// The copy is never created on disk; only the current-safe root preference is moved to its
		// parent folder.
		SharedPreferenceUtils.setCurrentSafeRoot(app, copy.getParent());
		adapter.setSafeList(new ArrayList<SafeInfo>(Arrays.asList(safes.get(0),
				new SafeInfo(copy.getPath(), "SD card", 0, null, "SD card"))));
		// Both rows are the same safe, yet only the one whose path matches the current root is
		// marked, so the marking follows the path rather than the name.
		assertEquals(Build.MODEL, text(adapter.getView(0, null, parent), R.id.safe_storage_name));
		assertEquals(Build.MODEL + "   (in use)", text(adapter.getView(1, null, parent), R.id.safe_storage_name));
		assertEquals(copy.getPath(), SafeUtils.getCurrentSafePath(app));
	}

	@Test
	public void aScanResultRowBoundToAnotherFileKeepsItsIconWhenTheEarlierThumbnailArrives() throws Exception {
		File picture = new File(root, "DCIM/late.png");
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		// A real 8×8 PNG, so the thumbnail loader has something it can decode.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		File text = new File(root, "notes.txt");
		new FileOutputStream(text).close();
		ScanResultAdapter adapter = new ScanResultAdapter(app);
		adapter.setFiles(Arrays.asList(new FileInfo(app, picture), new FileInfo(app, text)));
		// One holder is bound twice, the way a recycled row is reused while a load for its first
		// file is still running.
		ScanResultAdapter.ScanResultViewHolder holder = adapter.createItemView(parent, 0);
		adapter.bindItem(holder, 0);
		adapter.bindItem(holder, 1); // scrolled: the row now shows the text file
		Drawable thumbnail = null;
		// Waits up to 5 s for the picture's thumbnail to reach the cache, which shows its load has
		// finished.
		for (long end = System.currentTimeMillis() + 5000; thumbnail == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
			thumbnail = ThumbnailManager.getInstance().getCachedThumbnail(picture.getPath());
		}
		assertNotNull(thumbnail);
		Thread.sleep(100); // the load's message follows its cache entry at once
		shadowOf(Looper.getMainLooper()).idle();
		// The holder now shows the text file, so the late picture thumbnail must not replace its
		// icon.
		assertNotSame(thumbnail, holder.icon.getDrawable());
	}

	@Test
	public void safeCategoryTilesShowTheSafeBoxCountsByType() throws Exception {
		File box = new File(root, ".File_SafeBox/box");
		box.mkdirs();
		// Points the current safe root and name at this box, which is where CategoryAdapter2 reads
		// its counts from.
		SharedPreferenceUtils.setCurrentSafeRoot(app, box.getParent());
		SharedPreferenceUtils.setCurrentSafeName(app, box.getName());
		SQLiteDatabase db = new SafeDatabaseHelper(app, box.getPath() + "/").getWritableDatabase();
		// Two rows of type 0 and one of type 2. The assertions pair tile 0 with a count of (2),
		// tile 2 with (1) and tile 3 with (0).
		for (int type : new int[]{0, 0, 2}) {
			ContentValues v = new ContentValues();
			v.put("ft", type); v.put("wt", 0); v.put("ss", 10); v.put("ds", 0); v.put("pt", 0);
			v.put("fs", 0); v.put("ct", 0); v.put("lm", 0);
			db.insert("ff", null, v);
		}
		db.close();

		CategoryAdapter2 adapter = new CategoryAdapter2(app);
		View documents = adapter.getView(0, null, parent);
		View pictures = adapter.getView(2, null, parent);
		assertEquals("Documents", text(documents, R.id.category_name));
		idleUntil(documents, R.id.category_count, "(2)");
		idleUntil(pictures, R.id.category_count, "(1)");
		idleUntil(adapter.getView(3, null, parent), R.id.category_count, "(0)");
	}
}
