/*
 * Drives the privacy-mode activity through Robolectric. It checks the count line and the rows of
 * private files, the type picker that adds files to them, removing one with a confirm dialog, and
 * how back first closes the picker and then the screen. privateFiles() prepares the storage before
 * the activity is built: empty files, the media stub, the private flags and the privacy setting.
 * Background work is let through by idle(), and layout() forces the list to lay out so its rows
 * can be read.
 */
package com.obdarel.filemanager.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.stub.MediaProviderStub;
import com.obdarel.filemanager.utils.PrivacyModeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Privacy mode: the private files, the type picker that adds to them, and removing from them. */
@RunWith(RobolectricTestRunner.class)
public class FilePrivateModeActivityTest {

	/**
	 * Forty rounds of a 10 ms sleep and a main-looper idle, about 400 ms, so work finished on
	 * other threads can post its results before the next check.
	 */
	private static void idle() throws Exception {
		for (int i = 0; i < 40; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static RecyclerView layout(FilePrivateModeActivity activity) {
		RecyclerView rows = (RecyclerView) activity.findViewById(R.id.list_view);
		// An unattached RecyclerView has no child views until it is measured and laid out at a
		// fixed 1000 by 2000 size, and getChildAt relies on those children.
		rows.measure(0, 0);
		rows.layout(0, 0, 1000, 2000);
		return rows;
	}

	/** Files in the storage, indexed, those from index from to to (exclusive) marked private; the privacy mode on. */
	static List<String> privateFiles(FileManagerApplication app, int from, int to, String... names) throws Exception {
		File root = Environment.getExternalStorageDirectory();
		List<String> paths = new ArrayList<String>();
		for (String path : names) {
			File file = new File(root, path);
			file.getParentFile().mkdirs();
			// Closing a new stream leaves an empty file, which is enough to have a path to mark.
			new FileOutputStream(file).close();
			paths.add(file.getPath());
		}
		// The media stub is set up after the files exist and before the flags are set.
		MediaProviderStub.setUp();
		// Only paths from index from up to to are marked: 1 and 3 mark the second and third name,
		// while 0 and 0 mark none.
		PrivacyModeHelper.getInstance(app).setFilePrivateFlag(app.getPackageName(), paths.subList(from, to), true);
		Settings.System.putInt(app.getContentResolver(), PrivacyModeHelper.SETTING_PRIVACY_MODE, 1);
		return paths;
	}

	@Test
	public void privateListTypePickerAddsAndRemoveFromPrivate() throws Exception {
		FileManagerApplication app = (FileManagerApplication) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// b.mp3 and c.jpg start private and a.mp3 does not.
		List<String> paths = privateFiles(app, 1, 3, "Music/a.mp3", "Music/b.mp3", "DCIM/c.jpg");
		PrivacyModeHelper privacy = PrivacyModeHelper.getInstance(app);

		ActivityController<FilePrivateModeActivity> controller = Robolectric.buildActivity(FilePrivateModeActivity.class).setup();
		FilePrivateModeActivity activity = controller.get();
		idle();
		assertEquals("2    Private files", ((TextView) activity.findViewById(R.id.private_count_text)).getText().toString());
		assertEquals(2, layout(activity).getAdapter().getItemCount());

		// more, add: the five types; music lists the music that is not private yet
		activity.findViewById(R.id.private_more_btn).performClick();
		activity.createMoreMenu().findViewById(R.id.add_file_normal).performClick();
		idle();
		ListView types = (ListView) activity.findViewById(R.id.select_type_list);
		assertEquals(5, types.getCount());
		// Position 2 of the five types lists the music, and only a.mp3 is offered because b.mp3 is
		// already private.
		types.performItemClick(null, 2, 2);
		idle();
		RecyclerView rows = layout(activity);
		assertEquals(1, rows.getAdapter().getItemCount());
		// A long press selects the offered row. The ok button then adds it, bringing the count to
		// three.
		rows.getChildAt(0).performLongClick();
		activity.findViewById(R.id.private_ok_btn).performClick();
		idle();
		assertTrue(privacy.isPrivateFile(app.getPackageName(), paths.get(0)));
		assertEquals("3    Private files", ((TextView) activity.findViewById(R.id.private_count_text)).getText().toString());
		rows = layout(activity);
		assertEquals(3, rows.getAdapter().getItemCount());

		// one picked and removed from the private files
		rows.getChildAt(0).performLongClick();
		activity.createMoreMenu().findViewById(R.id.remove_item_normal).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, layout(activity).getAdapter().getItemCount());
		assertEquals(2, privacy.getPrivateFiles(-1).size());
		controller.destroy();
	}

	@Test
	public void backFromTheTypePickerOfAnEmptyPrivateAreaClosesThePickerAndShowsMore() throws Exception {
		FileManagerApplication app = (FileManagerApplication) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// An empty range marks nothing, so the activity opens on an empty private area.
		privateFiles(app, 0, 0, "Music/a.mp3");
		ActivityController<FilePrivateModeActivity> controller = Robolectric.buildActivity(FilePrivateModeActivity.class).setup();
		FilePrivateModeActivity activity = controller.get();
		idle();
		activity.findViewById(R.id.private_more_btn).performClick();
		activity.createMoreMenu().findViewById(R.id.add_file_normal).performClick();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.select_type_list).getVisibility());
		// While the type picker is shown, the more button is hidden.
		assertEquals(View.GONE, activity.moreButton.getVisibility());
		// The first back only closes the picker and shows the more button again. The second back
		// finishes the activity.
		activity.onBackPressed();
		idle();
		assertFalse(activity.isFinishing());
		assertEquals(View.GONE, activity.findViewById(R.id.select_type_list).getVisibility());
		assertEquals(View.VISIBLE, activity.moreButton.getVisibility());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.destroy();
	}
}
