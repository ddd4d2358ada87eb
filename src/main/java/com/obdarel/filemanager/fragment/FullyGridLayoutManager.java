/*
 * Measures a grid RecyclerView so it can wrap its whole content. onMeasure measures every adapter
 * item through the recycler and sums item sizes along the scrolling axis, one row of spans at a
 * time. It takes the cross-axis size from the first item. measureChild writes each result into the
 * shared childSize array, which onMeasure reads after every call. The total is stored in the
 * fields returned by the minimum-size getters and then reported with setMeasuredDimension.
 */
package com.obdarel.filemanager.fragment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义一个GridLayoutManager
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    private int measuredWidth = 0;
    private int measuredHeight = 0;
 
    /**
     * Reused output buffer for measureChild: index 0 holds the width and index 1 the height,
     * margins included. When measureChild skips or fails for a position, the previous item's
     * values stay in place and are added again.
     */
    private int[] childSize=new int[2];
 
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
 
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
 
    /**
     * Returns the width stored by the last onMeasure, or 0 before any measure pass has run.
     */
    @Override
    public int getMinimumWidth()
    {
        return measuredWidth;
    }
 
 
    public void setMeasuredWidth(int measuredWidth)
    {
        this.measuredWidth = measuredWidth;
    }
 
    @Override
    public int getMinimumHeight()
    {
        return measuredHeight;
    }
 
    public void setMeasuredHeight(int measuredHeight)
    {
        this.measuredHeight = measuredHeight;
    }
 
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec)
    {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
 
        int width = 0;
        int height = 0;
 
        final int itemCount = getItemCount();
        final int spanCount = getSpanCount();
 
        // Only the first item of each group of spanCount adds to the scrolling-axis total, so the
        // sum counts rows, not items. Example: vertical, spanCount 4, 10 items; i = 0, 4 and 8 add
        // their heights, giving three rows, and the width is item 0's width. Every item is fetched
        // and measured, so the cost grows with the item count.
        for (int i = 0; i < itemCount; i++) {
 
            // 先测量每个item的宽和高
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),childSize);
            if (getOrientation() == HORIZONTAL) {// 如果是水平方向布局
                // 测量完知道每行的宽之后这样相加得总宽
                width = i % spanCount == 0 ? width + childSize[0] : width;
                height = i == 0 ? childSize[1] : height;
            } else {// 如果是垂直方向布局
                height = i % spanCount == 0 ? height + childSize[1] : height;
                width = i == 0 ? childSize[0] : width;
            }
        }
        // EXACTLY replaces the computed size with the given one. AT_MOST and UNSPECIFIED keep the
        // summed content size, which is not limited to widthSize.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:// 如果match_parent或者具体的值，直接赋值
                width = widthSize;
                break;
            case View.MeasureSpec.AT_MOST:
                break;
        }
 
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case View.MeasureSpec.AT_MOST:
                break;
        }
 
        // The stored sizes are what getMinimumWidth() and getMinimumHeight() return, so they must be set on every measure pass,
        // before the final call.
        setMeasuredHeight(height);
        setMeasuredWidth(width);
        setMeasuredDimension(width, height);
    }
 
    /**
     * Fetches the view for the position from the recycler and measures it with the layout's
     * padding taken off by getChildMeasureSpec. The margins are then added into childSize.
     * Positions at or past getItemCount are skipped, and any exception is printed and swallowed,
     * so in both cases childSize is left unchanged.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec,int[] childSize)
    {
        if(position < getItemCount())
        {
            try
            {
                View view = recycler.getViewForPosition(position);
                if(view != null)
                {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
 
                    final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                            getPaddingTop() + getPaddingBottom(), lp.height);
                    final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                            getPaddingLeft() + getPaddingRight(), lp.width);
 
                    view.measure(childWidthSpec, childHeightSpec);
 
                    // 测量后的宽高加上外边距
                    childSize[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    childSize[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                    // The measured view goes back to the recycler so the real layout pass can
                    // reuse it instead of creating it again.
                    recycler.recycleView(view);
 
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
 
    }
}
