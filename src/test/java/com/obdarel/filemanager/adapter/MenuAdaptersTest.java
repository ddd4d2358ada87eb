/*
 * Exercises the two menu adapters: the path-bar RecyclerView adapter and the sort-menu list
 * adapter. The path-bar test creates and binds holders by hand, with no layout pass, to check each
 * segment's label styling and click reporting. It then attaches the adapter to a horizontal
 * RecyclerView to check that replacing the segments notifies observers. The sort test checks that
 * only the selected index shows a checked radio button, including when a row view is reused.
 */
package com.obdarel.filemanager.adapter;

import static org.junit.Assert.*;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.obdarel.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuAdaptersTest {

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pathBarHidesRootDimsMiddleAndReportsTaps() {
        // A one-element array, so the anonymous listener can record the tapped position.
        final int[] tapped = {-1};
        // The empty first segment stands for the root and is bound with its label hidden.
        PathBarAdapter adapter = new PathBarAdapter(context, new String[]{"", "storage", "Music"});
        adapter.setListener(new PathBarAdapter.PathClickListener() {
            public void onPathClick(int position) {
                tapped[0] = position;
            }
        });
        FrameLayout parent = new FrameLayout(context);
        PathBarAdapter.PathViewHolder[] rows = new PathBarAdapter.PathViewHolder[3];
        for (int i = 0; i < 3; i++) {
            rows[i] = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(rows[i], i);
        }
        assertEquals(View.GONE, rows[0].label.getVisibility());
        // Middle segments are dimmed to half alpha. The last one is fully opaque and shown in
        // upper case.
        assertEquals(0.5f, rows[1].label.getAlpha(), 0f);
        assertEquals("MUSIC", rows[2].label.getText().toString());
        assertEquals(1f, rows[2].label.getAlpha(), 0f);
        // Clicking the row reports that row's adapter position to the listener.
        rows[1].itemView.performClick();
        assertEquals(1, tapped[0]);

        final boolean[] refreshed = {false};
        // The observer is registered before the segments change, so a data-changed notification
        // from either following call is recorded.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        RecyclerView bar = new RecyclerView(context);
        bar.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        bar.setAdapter(adapter);
        // Four segments replace the three bound earlier.
        adapter.setPathSegments(new String[]{"", "storage", "Music", "Rock"});
        adapter.scrollToEnd(bar);
        assertTrue(refreshed[0]);
    }

    @Test
    public void sortMenuChecksOnlyTheSelectedOption() {
        SortMenuAdapter adapter = new SortMenuAdapter(context, Arrays.asList("Name", "Size", "Date"), 0);
        adapter.setSelectedIndex(1);
        FrameLayout parent = new FrameLayout(context);
        View row = adapter.getView(0, null, parent);
        assertFalse(((RadioButton) row.findViewById(R.id.sort_menu_item_radio)).isChecked());
        // The first row is passed back as convertView, so the radio button must be re-checked for
        // the reused view, here going from unchecked to checked.
        row = adapter.getView(1, row, parent);
        assertTrue(((RadioButton) row.findViewById(R.id.sort_menu_item_radio)).isChecked());
        assertEquals(3, adapter.getCount());
    }
}
