/*
 * GridView that passes a 65536 px AT_MOST height on to measurement, so it reports the height of
 * all its rows up to that limit.
 */
package com.obdarel.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandedGridView extends GridView{
	
	// Large AT_MOST height so every row is measured
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(1<<16,MeasureSpec.AT_MOST));
	}
	public ExpandedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
