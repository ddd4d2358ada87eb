package com.ralrobex.spaceplus.setting.history.view.adapter.header;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter side of the sticky history headers: the header id of each list position (positions
 * with the same id share one header) and the header's view holder.
 */
public interface HistoryAdapter {

    /** Header id of the item at position. */
    long getItemId(int position);

    /** Creates a header view holder for the list. */
    RecyclerView.ViewHolder onCreateViewHolder(RecyclerView parent);

    /** Binds the header of the item at position. */
    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
