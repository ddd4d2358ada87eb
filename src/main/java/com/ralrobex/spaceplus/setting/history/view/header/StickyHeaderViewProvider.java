/*
 * Builds a header view for a list position and keeps it for reuse. The adapter creates and binds a
 * view holder, and its item view is then measured and laid out by hand against the RecyclerView's
 * size. The StickyPositionProvider supplies the list's orientation, which decides which axis is
 * fixed. Finished views are cached by the adapter's item id, so later requests for any position
 * with that id get the same view without binding again.
 */
package com.ralrobex.spaceplus.setting.history.view.header;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralrobex.spaceplus.setting.history.view.adapter.header.HistoryAdapter;
import com.ralrobex.spaceplus.setting.history.view.orientation.StickyPositionProvider;

public class StickyHeaderViewProvider implements HeaderViewProvider {
    private final HistoryAdapter adapter;
    private final StickyPositionProvider orientationHelper;
    /**
     * Keyed by adapter.getItemId, not by position; nothing shown here removes entries, so a cached
     * view keeps whatever the first binding for that id put into it.
     */
    private final LongSparseArray<View> headerCache = new LongSparseArray<View>();

    public StickyHeaderViewProvider(HistoryAdapter adapter, StickyPositionProvider orientationHelper){
       this.adapter = adapter;
       this.orientationHelper = orientationHelper;

    }

    @Override
    public View getHeaderView(RecyclerView list, int position) {
        // Two positions that return the same id share one header view, bound with the data of
        // whichever position asked first.
        long headerId = adapter.getItemId(position);
        View header = headerCache.get(headerId);
        if (header == null) {
            RecyclerView.ViewHolder viewHolder = adapter.onCreateViewHolder(list);
            adapter.onBindViewHolder(viewHolder, position);
            header = viewHolder.itemView;
            // getChildMeasureSpec below reads width and height from these params, so a view
            // inflated without params gets WRAP_CONTENT in both directions first.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            int widthSpec;
            int heightSpec;

            // In a vertical list the width is forced to the list width (EXACTLY) and the height is
            // left UNSPECIFIED, so the header takes its natural height; a horizontal list swaps
            // the two axes.
            if (orientationHelper.getOrientation(list) == LinearLayoutManager.VERTICAL){
                widthSpec = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY);
            }

            // getChildMeasureSpec subtracts the list padding from the parent size; for example a
            // list 1080 wide with 16 padding each side and a WRAP_CONTENT header gives AT_MOST
            // 1048.
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    list.getPaddingLeft() + list.getPaddingRight(),
                    header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    list.getPaddingTop() + list.getPaddingBottom(),
                    header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            // Laid out at the origin with its measured size; this measure and layout happens once
            // per id, because the result is cached on the next line.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headerCache.put(headerId, header);
        }
        return header;
    }
}
