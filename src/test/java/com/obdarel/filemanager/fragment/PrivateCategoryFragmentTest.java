/*
 * Places PrivateCategoryFragment in a host activity that provides R.id.layout_content, counts its
 * listener callbacks, and checks both the type list and the effect of a pick. A pick writes static
 * state, FileCategoryStats.categoryType and SafeFileCounter.countMode, and calls each listener
 * method once. SafeFileCounter.isReady is set before the fragment is added. countMode is set back
 * to 1 at the end, because static fields keep their values for later tests in the same JVM.
 */
package com.obdarel.filemanager.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.SafeFileCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The privacy mode's type picker: five types; a pick sets the category to add from and asks for its list. */
@RunWith(RobolectricTestRunner.class)
public class PrivateCategoryFragmentTest {

	/** Stands where FilePrivateModeActivity holds the picker. */
	public static class Host extends Activity implements PrivateCategoryFragment.CategoryFragmentListener {
		/**
		 * Call counts for the two listener methods; after one pick each should be 1.
		 */
		int selected, browsed;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout content = new FrameLayout(this);
			// The container needs the id that the fragment transaction replaces.
			content.setId(R.id.layout_content);
			setContentView(content);
		}

		@Override
		public void onCategorySelected() {
			selected++;
		}

		@Override
		public void onBrowseRequested(boolean select) {
			browsed++;
		}
	}

	@Test
	public void fiveTypesAndAPickChoosesTheCategoryToAdd() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// the "add" of the private screen's more menu shows the picker (showSafeCategory)
		SafeFileCounter.isReady = true;
		host.getFragmentManager().beginTransaction().replace(R.id.layout_content, new PrivateCategoryFragment()).commit();
		// Runs the committed transaction now, so the type list exists when it is looked up.
		host.getFragmentManager().executePendingTransactions();
		ListView types = (ListView) host.findViewById(R.id.select_type_list);
		assertEquals(5, types.getCount());
		// getView builds the row for position 3 so that its name, Videos, can be read.
		assertEquals("Videos", ((TextView) types.getAdapter().getView(3, null, types)
				.findViewById(R.id.private_item_name)).getText().toString());
		// Performs the item click on position 3 with id 3, as a tap would.
		types.performItemClick(null, 3, 3);
		assertEquals(FileCategoryStats.VIDEOS, FileCategoryStats.categoryType);
		// After the pick, countMode is 2 and each listener method has been called once.
		assertEquals(2, SafeFileCounter.countMode);
		assertEquals(1, host.selected);
		assertEquals(1, host.browsed);
		// Restores countMode to 1 so later tests don't see this test's value.
		SafeFileCounter.countMode = 1;
	}
}
