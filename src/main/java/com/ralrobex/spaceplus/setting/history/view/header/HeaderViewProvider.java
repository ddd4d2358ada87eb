/*
 * Declares how sticky-header code gets a header view that is ready to draw for a given list
 * position.
 */
package com.ralrobex.spaceplus.setting.history.view.header;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives the measured and laid out sticky header view for a list position.
 */
public interface HeaderViewProvider {

    View getHeaderView(RecyclerView list, int position);
}
