/*
 * Reads the orientation and reverse-layout flag from a RecyclerView's layout manager, which it
 * treats as a LinearLayoutManager after a type check.
 */
package com.ralrobex.spaceplus.setting.history.view.orientation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralsadex.mig.commonframework.config.FrameworkConfig;

public class LinearLayoutOrientationHelper implements StickyPositionProvider{
    @Override
    public int getOrientation(RecyclerView list) {
        RecyclerView.LayoutManager lm = list.getLayoutManager();
        checkLayoutManager(lm);
        return ((LinearLayoutManager) lm).getOrientation();
    }

    @Override
    public boolean isReverseLayout(RecyclerView list) {
        RecyclerView.LayoutManager lm = list.getLayoutManager();
        checkLayoutManager(lm);
        return ((LinearLayoutManager) lm).getReverseLayout();
    }

    /**
     * The check throws only when FrameworkConfig.isDebug() is true; otherwise it returns, and the
     * callers' cast then throws ClassCastException for a non-linear manager, or
     * NullPointerException on the call for a null manager.
     */
    private void checkLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            if (FrameworkConfig.isDebug()) {
                throw new IllegalStateException("StickyListHeadersDecoration can only be used with a LinearLayoutManager.");
            }
        }
    }
}
