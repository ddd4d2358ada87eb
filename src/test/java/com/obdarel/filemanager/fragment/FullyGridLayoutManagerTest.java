/*
 * Checks that a RecyclerView using FullyGridLayoutManager with 3 spans reports the summed height
 * of all its rows when its height is UNSPECIFIED, as inside a scrolling parent, rather than a
 * scrolling viewport. The grid helper builds, measures and lays out a 7-tile grid. Each test then
 * reads the measured height or child positions. With three columns the seven tiles fall into rows
 * of 3, 3 and 1.
 */
package com.obdarel.filemanager.fragment;

import static org.junit.Assert.*;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullyGridLayoutManagerTest {

    /** A 3-column grid of 7 tiles, the first firstHeight tall and the rest 100, measured and laid out in a 300 wide scrolling parent. */
    private static RecyclerView grid(final int firstHeight) {
        final Context context = RuntimeEnvironment.getApplication();
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new FullyGridLayoutManager(context, 3));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View tile = new View(context);
                tile.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(tile) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.itemView.getLayoutParams().height = position == 0 ? firstHeight : 100;
            }

            @Override
            public int getItemCount() {
                return 7;
            }
        });
        // A width of exactly 300 over 3 spans gives each column 100; the UNSPECIFIED height leaves
        // the total height to the layout manager.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 300, grid.getMeasuredHeight());
        return grid;
    }

    @Test
    public void wrapsAllRowsInsideAScrollingParent() {
        RecyclerView grid = grid(100);
        // Three rows of 100 sum to 300.
        assertEquals(300, grid.getMeasuredHeight());
        // All seven tiles are children, so every row was laid out.
        assertEquals(7, grid.getChildCount());
        // Index 6, the seventh tile, opens the third row at 2 × 100 = 200.
        assertEquals(200, grid.getChildAt(6).getTop());
    }

    /** Each row counts its own first tile: a tall first tile makes only the first row taller. */
    @Test
    public void measuresEachRowByItsOwnTile() {
        RecyclerView grid = grid(200);
        // Forces a fresh layout pass, so the second measure with the same specs is not skipped as
        // a repeat of the first.
        grid.requestLayout();
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The first row is 200 because tile 0 is tall, and the other two rows are 100 each: 200 +
        // 100 + 100 = 400. If every row took tile 0's height, the total would be 600.
        assertEquals(400, grid.getMeasuredHeight());
    }
}
