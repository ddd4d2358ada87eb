/*
 * Exercises the private-files browser, which lists six file types, each with a count of private
 * files, and opens one type's files in a `ListsFragment`. Files are made private through
 * `FilePrivateModeActivityTest.privateFiles`, and the outcome is read back through
 * `PrivacyModeHelper` and the count text of the rows. Work that loads the counts or the lists runs
 * off the main thread, so each step is followed by `idle`. The last test checks that the home
 * screen's tile counts stay the same when the home is resumed before the browser is destroyed,
 * which is the order Android uses on back.
 */
package com.obdarel.filemanager.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.fragment.ListsFragment;
import com.obdarel.filemanager.stub.StartApp;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.PrivacyModeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The private browser: six types with their private-file counts, a type's private files, remove from private. */
@RunWith(RobolectricTestRunner.class)
public class PrivateBrowserActivityTest {

	private static void idle() throws Exception {
		// Always a fixed 40 rounds of a 10 ms sleep and a main-looper drain; it waits on no
		// condition.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static List<String> counts(ListView types) {
		List<String> counts = new ArrayList<String>();
		for (int i = 0; i < types.getCount(); i++) {
			// Each row is built through the adapter with no recycled view, so counts can be read
			// without the list being laid out on screen.
			counts.add(((TextView) types.getAdapter().getView(i, null, types).findViewById(R.id.safe_list_size)).getText().toString());
		}
		return counts;
	}

	@Test
	public void sixTypesWithCountsListAndRemoveFromPrivate() throws Exception {
		FileManagerApplication app = (FileManagerApplication) RuntimeEnvironment.getApplication();
		List<String> paths = FilePrivateModeActivityTest.privateFiles(app, 0, 3, "Music/a.mp3", "Music/b.mp3", "DCIM/c.jpg", "Download/d.zip");
		PrivacyModeHelper privacy = PrivacyModeHelper.getInstance(app);

		// the home's private tile on a privacy-mode device
		Intent intent = new Intent("com.obdarel.filemanager.action.lite.PRIVATEBROSWER").putExtra("isFirstEnter", true);
		// Resolving the action through the package manager checks that the home tile's intent
		// really reaches this activity, not only that the class can be built.
		assertEquals(PrivateBrowserActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		ActivityController<PrivateBrowserActivity> controller = Robolectric.buildActivity(PrivateBrowserActivity.class, intent).setup();
		PrivateBrowserActivity activity = controller.get();
		idle();
		ListView types = (ListView) activity.findViewById(R.id.select_type_list);
		// Counts are in the adapter's type order; position 2 holds the two private Music files,
		// which the click on position 2 then lists.
		assertEquals(Arrays.asList("0 items", "0 items", "2 items", "1 items", "0 items", "0 items"), counts(types));

		// music: its two private files
		types.performItemClick(null, 2, 2);
		idle();
		ListsFragment list = (ListsFragment) activity.getFragmentManager().findFragmentById(R.id.private_browser_content);
		RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.list_view);
		assertEquals(2, rows.getAdapter().getItemCount());

		// one picked and removed from the private files
		rows.measure(0, 0);
		rows.layout(0, 0, 1000, 2000);
		rows.getChildAt(0).performLongClick();
		shadowOf(activity).clickMenuItem(R.id.private_browser_remove);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, rows.getAdapter().getItemCount());
		int stillPrivate = 0;
		// Which row came first is not fixed, so the loop counts how many of the two Music paths
		// are still private instead of checking one path.
		for (String path : paths.subList(0, 2)) {
			stillPrivate += privacy.isPrivateFile(app.getPackageName(), path) ? 1 : 0;
		}
		assertEquals(1, stillPrivate);

		activity.onBackPressed();
		idle();
		types = (ListView) activity.findViewById(R.id.select_type_list);
		// Back from the file list rebuilds the type list, so the view is looked up again before
		// its count is read.
		assertEquals("1 items", counts(types).get(2));
		controller.destroy();
	}

	@Test
	public void addFilesOpensThePrivateFilesAreaAndBackReadsTheTypesAgain() throws Exception {
		FileManagerApplication app = (FileManagerApplication) RuntimeEnvironment.getApplication();
		List<String> paths = FilePrivateModeActivityTest.privateFiles(app, 0, 0, "Music/a.mp3");
		ActivityController<PrivateBrowserActivity> controller = Robolectric.buildActivity(PrivateBrowserActivity.class).setup();
		PrivateBrowserActivity activity = controller.get();
		idle();
		// This first test's call makes no file private here, so the empty-state layout shows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_private_lay).getVisibility());

		shadowOf(activity).clickMenuItem(R.id.private_browser_add);
		ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FilePrivateModeActivity.class.getName(), add.intent.getComponent().getClassName());

		// a file made private there: back in the browser, the types with their counts; a type lists as private
		Robolectric.buildActivity(FilePrivateModeActivity.class, add.intent).setup().destroy();
		PrivacyModeHelper.getInstance(app).setFilePrivateFlag(app.getPackageName(), paths, true);
		// A cancelled result is enough for the browser to read the types again, so the list
		// appears and its Music count reads 1.
		shadowOf(activity).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
		idle();
		ListView types = (ListView) activity.findViewById(R.id.select_type_list);
		assertEquals(View.VISIBLE, types.getVisibility());
		assertEquals("1 items", counts(types).get(2));
		types.performItemClick(null, 2, 2);
		// Opening a type leaves the app in the private location state.
		assertTrue(CommonUtils.isPrivateLocation(app));
		controller.destroy();
	}

	private static String count(ActivityController<FileBrowserActivity> home, int tile) {
		// `findViewHolderForAdapterPosition` returns a holder only for a bound tile, so the tile
		// must be on screen when this is called.
		RecyclerView grid = (RecyclerView) home.get().findViewById(R.id.category_recyclerview);
		return ((TextView) grid.findViewHolderForAdapterPosition(tile).itemView.findViewById(R.id.category_count)).getText().toString();
	}

	/** Back out of a type's list: the home, resumed before the browser is destroyed, counts as before. */
	@Test
	public void theHomeResumedOnLeavingTheBrowserCountsAsBefore() throws Exception {
		FileManagerApplication app = (FileManagerApplication) RuntimeEnvironment.getApplication();
		StartApp.start(null, FileBrowserActivity.class.getName());
		FilePrivateModeActivityTest.privateFiles(app, 0, 1, "Pictures/a.jpg", "Pictures/b.jpg", "Download/c.txt", "Download/d.pdf");
		ActivityController<FileBrowserActivity> home = Robolectric.buildActivity(FileBrowserActivity.class).setup();
		StartApp.settle();
		// Tiles 0 and 7 hold the counts from the four files: 2 and 1.
		assertEquals(Arrays.asList("2", "1"), Arrays.asList(count(home, 0), count(home, 7)));
		// The arrow moves the home's tile strip so that tile 9, which opens the private browser,
		// is bound and can be clicked.
		home.get().findViewById(R.id.iv_rtl_arrow).performClick();
		StartApp.settle();
		((RecyclerView) home.get().findViewById(R.id.category_recyclerview)).findViewHolderForAdapterPosition(9).itemView.performClick();
		Intent open = shadowOf(home.get()).getNextStartedActivity();
		// The home is paused before the browser is set up, in the order of a real screen change.
		home.pause();
		ActivityController<PrivateBrowserActivity> browser = Robolectric.buildActivity(PrivateBrowserActivity.class, open).setup();
		idle();
		((ListView) browser.get().findViewById(R.id.select_type_list)).performItemClick(null, 0, 0);
		idle();
		browser.get().onBackPressed();
		// The first back leaves the type's file list and the second leaves the browser.
		browser.get().onBackPressed();
		// Pause the browser, resume the home, let it settle and only then destroy the browser;
		// this is the order Android uses, and the home's counts are read after all of it.
		browser.pause();
		home.resume();
		StartApp.settle();
		browser.stop().destroy();
		assertEquals(Arrays.asList("2", "1"), Arrays.asList(count(home, 0), count(home, 7)));
	}
}
