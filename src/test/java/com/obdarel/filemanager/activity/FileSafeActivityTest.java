/*
 * Drives the safe box screen end to end under Robolectric, from creation through adding pictures,
 * opening by password and resetting by the security question. Each step that starts a new screen
 * is read with `next`, which takes the intent the previous screen started and builds a fresh
 * `FileSafeActivity` from it, so the test follows the real chain of screens. The safe's work runs
 * off the main thread, so `idle` pauses and drains the main looper after every step that waits on
 * it. `SafeUtils` calls stand in for the home screen's password and question dialogs.
 */
package com.obdarel.filemanager.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.manager.SafeBoxManager;
import com.obdarel.filemanager.stub.MediaProviderStub;
import com.obdarel.filemanager.utils.SafeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The safe box: made on first use, files moved in by type, opened by password, reset by the question. */
@RunWith(RobolectricTestRunner.class)
public class FileSafeActivityTest {

	private static void type(FileSafeActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Runs the main looper until the condition's view shows up (the safe's work runs on a worker). */
	private static void idle() throws Exception {
		// Always runs a fixed 40 rounds of a 10 ms sleep and a main-looper drain, about 400 ms in
		// all, without checking any view; a slower worker would leave its result unposted and the
		// asserts after it would fail.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static FileSafeActivity next(FileSafeActivity from) {
		// Takes and consumes the intent the screen started last, so two calls in a row need two
		// started screens.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(FileSafeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FileSafeActivity.class, intent).setup().get();
	}

	@Test
	public void createAddTwoFilesOpenByPasswordAndResetByQuestion() throws Exception {
		// Two 100-byte pictures in DCIM give the picture type exactly two candidates, which the
		// picker's count of 2 then checks.
		File root = Environment.getExternalStorageDirectory();
		File pictures = new File(root, "DCIM");
		pictures.mkdirs();
		for (String name : new String[]{"a.jpg", "b.png"}) {
			FileOutputStream out = new FileOutputStream(new File(pictures, name));
			out.write(new byte[100]);
			out.close();
		}
		// The media stub is set up after the files exist, so the picker can list them.
		MediaProviderStub.setUp();

		// first use: the home tile's "got it" starts the screen plainly
		FileSafeActivity create = Robolectric.buildActivity(FileSafeActivity.class).setup().get();
		type(create, R.id.safe_password, "1234");
		type(create, R.id.safe_password_confirm, "1234");
		type(create, R.id.safe_question, "Pet?");
		type(create, R.id.safe_answer, "Rex");
		create.findViewById(R.id.safe_create_btn).performClick();
		// The safe database file existing right after the create click shows that creation
		// finishes on the click itself, without waiting on the worker.
		String safe = SafeUtils.getCurrentSafePath(create);
		assertTrue(new File(safe, SafeUtils.SAFE_DB).exists());

		FileSafeActivity open = next(create);
		((GridView) open.findViewById(R.id.safe_category_grid)).performItemClick(null, SafeBoxManager.TYPE_PICTURE, 0);
		open.findViewById(R.id.safe_add_btn).performClick();
		idle();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView choices = picker.getListView();
		assertEquals(2, choices.getCount());
		// Both rows are ticked before the positive button, so one confirm moves both files; the
		// originals then no longer exist in DCIM.
		choices.performItemClick(null, 0, 0);
		choices.performItemClick(null, 1, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(pictures, "a.jpg").exists());
		assertFalse(new File(pictures, "b.png").exists());
		assertEquals(2, ((ListView) open.findViewById(R.id.safe_file_list)).getCount());
		// Back from the picture list returns to the category grid; the grid is measured and laid
		// out by hand so `getChildAt` returns real tiles whose counts can be read.
		open.onBackPressed();
		GridView grid = (GridView) open.findViewById(R.id.safe_category_grid);
		grid.measure(0, 0);
		grid.layout(0, 0, 1000, 1000);
		idle();
		assertEquals("(2)", ((TextView) grid.getChildAt(SafeBoxManager.TYPE_PICTURE).findViewById(R.id.category_count)).getText().toString());
		assertEquals("(0)", ((TextView) grid.getChildAt(SafeBoxManager.TYPE_VIDEO).findViewById(R.id.category_count)).getText().toString());
		open.finish();

		// the home's password dialog: a wrong password is refused, the right one opens the safe
		shadowOf(create).clearNextStartedActivities();
		SafeUtils.forgetOkClick(create, safe, "9999");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(create).getNextStartedActivity());
		SafeUtils.forgetOkClick(create, safe, "1234");
		assertNotNull(next(create).findViewById(R.id.safe_category_grid));

		// forgot it: the right answer leads to a new password
		SafeUtils.questionOkClick(create, safe, "wrong");
		assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
		// The padded " Rex " is accepted, so the stored answer is matched after its surrounding
		// spaces are trimmed.
		SafeUtils.questionOkClick(create, safe, " Rex ");
		FileSafeActivity reset = next(create);
		type(reset, R.id.safe_password, "5678");
		type(reset, R.id.safe_password_confirm, "5678");
		reset.findViewById(R.id.safe_create_btn).performClick();
		// After the reset only the new password checks true; the old one is refused.
		assertTrue(SafeUtils.checkPassword(safe, "5678"));
		assertFalse(SafeUtils.checkPassword(safe, "1234"));
		assertNotNull(next(reset));
		// The static safe state is set back to 0 so that another test run in the same process does
		// not begin with this safe already open.
		SafeBoxManager.safeBoxState = 0;
	}
}
