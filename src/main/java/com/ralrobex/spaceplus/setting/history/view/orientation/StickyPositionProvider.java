/*
 * Declares the two layout queries the sticky-header drawing needs, so it can work with any layout
 * manager that answers them.
 */
package com.ralrobex.spaceplus.setting.history.view.orientation;

import android.support.v7.widget.RecyclerView;

/**
 * Layout facts of the list that the sticky headers need: the layout orientation (1 = vertical)
 * and whether the layout is reversed.
 */
public interface StickyPositionProvider {

    int getOrientation(RecyclerView list);

    boolean isReverseLayout(RecyclerView list);
}
