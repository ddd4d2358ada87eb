/*
 * Tests JunkActivity's scan of external storage, its list and total, the clean of ticked rows, and
 * the exit-or-continue dialog on back during a scan. The AsyncTask executor is overridden in two
 * ways. The first test runs the scan inline so it finishes during setup, and the second holds
 * every scan so the screen stays mid-scan. The "no more tips" tick persists across activity
 * instances, so a later scan's back press skips the dialog.
 */
package com.ralrobex.spaceplus.junk;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.Dialog.CleaningDialog;
import com.ralrobex.spaceplus.app.SpaceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SpaceApplication.class)
public class JunkActivityTest {

	/**
	 * Writes a zero-filled file of the given size under external storage, creating its parent
	 * directories first.
	 */
	private static File file(String path, int bytes) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
		return f;
	}

	@Test
	public void scanListsTheJunkAndCleanRemovesTheTickedItems() throws Exception {
		// Junk here is the thumbnails cache, the apk, the app cache directory, the .log file and
		// the ad cache folder; the pdf, the app files directory, .nomedia and the empty Music
		// folder must survive.
		File thumbs = file("DCIM/.thumbnails/a.jpg", 100);
		File apk = file("Download/game.apk", 200);
		File cache = file("Android/data/com.obdarel.filemanager/cache/c.bin", 400);
		File log = file("Notes/old.log", 10);
		File ads = file("Tencent/adcache/x.bin", 50);
		File tmpInAds = file("Tencent/adcache/y.tmp", 5);
		File pdf = file("Download/report.pdf", 300);
		File appFile = file("Android/data/com.obdarel.filemanager/files/keep.bin", 70);
		File media = file("Movies/.nomedia", 0);
		new File(Environment.getExternalStorageDirectory(), "Music").mkdirs();

		// Running each task on the calling thread makes the scan complete inside setup().
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable r) {
				r.run();
			}
		});
		JunkActivity activity = Robolectric.buildActivity(JunkActivity.class).setup().get();
		// Idling the main looper delivers the scan's results posted back to the UI.
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) activity.findViewById(R.id.junk_list);
		TextView total = (TextView) activity.findViewById(R.id.junk_total);
		// thumbnails, apk, app cache, log, ad folder (with its .tmp inside counted once): 765 bytes
		assertEquals(5, list.getCount());
		// 100 + 200 + 400 + 10 + 50 + 5 = 765 bytes.
		assertEquals("Junk found: 765 B", total.getText().toString());
		Bundle args = new Bundle();
		args.putInt("junkSizeType", 1);
		// JunkModule's operation 10000 with junkSizeType 1 reports the same 765-byte total as the
		// screen.
		assertEquals(765L, new junk.module.JunkModule().invoke(10000, args).getLong("junkSize"));

		int apkRow = -1;
		// Rows are found by path text, because the test does not rely on the list order.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).toString().contains("Download/game.apk")) {
				apkRow = i;
			}
		}
		// Only the apk is unticked; the clean removes every other row.
		list.setItemChecked(apkRow, false);
		activity.findViewById(R.id.junk_clean).performClick();

		// 765 − 200 for the kept apk leaves 565 bytes cleaned.
		assertEquals("Cleaned 565 B", total.getText().toString());
		assertFalse(thumbs.exists() || cache.exists() || log.exists() || ads.exists() || tmpInAds.exists());
		assertTrue(apk.exists() && pdf.exists() && appFile.exists() && media.exists());
		assertEquals(1, list.getCount());
	}

	@Test
	public void backDuringTheScanAsksExitOrContinueAndATickedBoxQuietsIt() {
		// Scans are collected but never run, so the activity stays in its scanning state for the
		// back presses.
		final List<Runnable> heldScans = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable r) {
				heldScans.add(r);
			}
		});
		JunkActivity activity = Robolectric.buildActivity(JunkActivity.class).setup().get();
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CleaningDialog && dialog.isShowing());
		assertEquals("No more tips for 2 days", ((TextView) dialog.findViewById(R.id.tv_day_to_close)).getText().toString());
		// Continue closes the dialog and keeps the activity alive.
		dialog.findViewById(R.id.btn_continue).performClick();
		assertFalse(dialog.isShowing() || activity.isFinishing());

		activity.onBackPressed();
		dialog = ShadowDialog.getLatestDialog();
		// Ticking the box before Exit stores the choice that silences the dialog for the next
		// scan.
		dialog.findViewById(R.id.check_btn).performClick();
		dialog.findViewById(R.id.btn_exit).performClick();
		assertTrue(activity.isFinishing());

		// the box was ticked: the next scan's back leaves without asking
		JunkActivity next = Robolectric.buildActivity(JunkActivity.class).setup().get();
		next.onBackPressed();
		assertTrue(next.isFinishing());
		// The latest dialog is still the old one, so no new dialog was shown.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		// Each of the two activities submitted one scan, and neither ran.
		assertEquals(2, heldScans.size());
	}
}
