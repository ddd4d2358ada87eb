/*
 * Creates a safe under the external storage root, adds DCIM files to it, then moves them out
 * again. The test checks the returned paths, the files on disk, the per-type listings and the row
 * count of the safe's mf table. Records are looked up through getFiles, and removeFile returns the
 * path a file went back to, or null.
 */
package com.obdarel.filemanager.manager;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obdarel.filemanager.utils.SafeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Moving out of a safe: a taken place gives a free name, a vanished file only loses its record. */
@RunWith(RobolectricTestRunner.class)
public class SafeBoxManagerTest {

	/**
	 * Creates an empty file, making the folder first if it is missing.
	 */
	private static File file(File dir, String name) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		new FileOutputStream(file).close();
		return file;
	}

	@Test
	public void movingOutKeepsWhatTookThePlaceAndForgetsVanishedFiles() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		String safe = SafeUtils.createSafe(context, Environment.getExternalStorageDirectory().getPath(), "pw", "Q", "A");
		// addFile refuses the zip archive and returns false; the picture and the video are both
		// accepted.
		assertFalse(SafeBoxManager.addFile(context, safe, file(dcim, "a.zip")));
		assertTrue(SafeBoxManager.addFile(context, safe, file(dcim, "x.jpg")));
		assertTrue(SafeBoxManager.addFile(context, safe, file(dcim, "y.mp4")));
		String inSafe = SafeBoxManager.getFiles(context, safe, SafeBoxManager.TYPE_PICTURE).get(0).getFileAbsolutePath();

		// This new x.jpg takes the picture's old place, so moving the picture out has to pick the
		// free name "x (1).jpg".
		File newcomer = file(dcim, "x.jpg");
		assertEquals(new File(dcim, "x (1).jpg").getPath(), SafeBoxManager.removeFile(context, safe, inSafe));
		assertTrue(newcomer.exists());
		assertTrue(SafeBoxManager.getFiles(context, safe, SafeBoxManager.TYPE_PICTURE).isEmpty());

		// The video is deleted behind the manager's back. removeFile then returns null, drops the
		// record and puts nothing back at DCIM/y.mp4.
		File video = SafeBoxManager.getFiles(context, safe, SafeBoxManager.TYPE_VIDEO).get(0).getFile();
		assertTrue(video.delete());
		assertNull(SafeBoxManager.removeFile(context, safe, video.getPath()));
		// Type -1 lists every type, so an empty result means the safe has no records left.
		assertTrue(SafeBoxManager.getFiles(context, safe, -1).isEmpty());
		assertFalse(new File(dcim, "y.mp4").exists());

		// The helper takes the safe's folder with a trailing slash, the same form
		// SafeDatabaseHelperTest uses to place msb.db inside that folder.
		SQLiteDatabase db = new SafeDatabaseHelper(context, safe + "/").getReadableDatabase();
		Cursor log = db.rawQuery("select op from mf order by _id", null);
		// Only the number of mf rows left after the adds and removals is checked, not their op
		// values.
		assertEquals(3, log.getCount());
		log.close();
		db.close();
	}
}
