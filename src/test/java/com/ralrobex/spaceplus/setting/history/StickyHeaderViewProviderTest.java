/*
 * Tests that StickyHeaderViewProvider builds one header view per header id from a HistoryAdapter,
 * caches it, and sizes it from the RecyclerView. The adapter maps every three positions to one id
 * and binds "Group n" text. The list is measured and laid out at 1080×1920 with padding, so the
 * header's fixed side is the list's cross axis minus that padding.
 */
package com.ralrobex.spaceplus.setting.history;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrobex.spaceplus.setting.history.view.adapter.header.HistoryAdapter;
import com.ralrobex.spaceplus.setting.history.view.header.StickyHeaderViewProvider;
import com.ralrobex.spaceplus.setting.history.view.orientation.LinearLayoutOrientationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class StickyHeaderViewProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Three items per header; headers fill the list across its layout direction. */
    private final HistoryAdapter adapter = new HistoryAdapter() {
        @Override
        public long getItemId(int position) {
            // Positions 0–2 map to header id 0, positions 3–5 to id 1, and so on.
            return position / 3;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(RecyclerView parent) {
            TextView view = new TextView(context);
            // MATCH_PARENT in both directions leaves the header's size to the provider's
            // cross-axis rule.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("Group " + position / 3);
        }
    };

    private RecyclerView list(int orientation) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        // The padding is 16 on the left and right and 8 on the top and bottom.
        list.setPadding(16, 8, 16, 8);
        // The list is measured and laid out before use so the provider has a real size to measure
        // headers against.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void buildsOneMeasuredHeaderPerHeaderId() {
        RecyclerView list = list(LinearLayoutManager.VERTICAL);
        StickyHeaderViewProvider provider = new StickyHeaderViewProvider(adapter, new LinearLayoutOrientationHelper());
        View first = provider.getHeaderView(list, 0);
        // Positions 0 and 2 share id 0, so the cached view comes back.
        assertSame(first, provider.getHeaderView(list, 2));
        View second = provider.getHeaderView(list, 3);
        assertNotSame(first, second);
        // Position 3 maps to id 1, so a new view is built and bound as "Group 1".
        assertEquals("Group 1", ((TextView) second).getText().toString());
        // 1080 − 16 − 16 = 1048, the width inside the horizontal padding.
        assertEquals(1080 - 32, first.getWidth());

        // A horizontal list fixes the header's height instead.
        View side = new StickyHeaderViewProvider(adapter, new LinearLayoutOrientationHelper())
                .getHeaderView(list(LinearLayoutManager.HORIZONTAL), 0);
        // 1920 − 8 − 8 = 1904, the height inside the vertical padding.
        assertEquals(1920 - 16, side.getHeight());
    }
}
