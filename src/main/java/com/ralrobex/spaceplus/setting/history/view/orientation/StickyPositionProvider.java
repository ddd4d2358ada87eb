package com.ralrobex.spaceplus.setting.history.view.orientation;

import android.support.v7.widget.RecyclerView;

/**
 * Layout facts of the list that the sticky headers need. Despite their names,
 * getFirstVisiblePosition gives the layout orientation (1 = vertical) and getLastVisiblePosition
 * whether the layout is reversed.
 */
public interface StickyPositionProvider {

    int getFirstVisiblePosition(RecyclerView list);

    boolean getLastVisiblePosition(RecyclerView list);
}
