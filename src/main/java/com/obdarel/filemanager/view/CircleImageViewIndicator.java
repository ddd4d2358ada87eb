/*
 * Horizontal row of dot images that marks a position. setTotal adds or removes dots at the end to
 * reach the requested count, then reapplies the current selection. setCurrent shows the selected
 * drawable on one dot and tags it, so the next change only has to reset that tagged dot. Drawable
 * and size setters only affect dots set up after they are called.
 */
package com.obdarel.filemanager.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.utils.ResUtil;

public class CircleImageViewIndicator extends LinearLayout{
	private int current;
	private Drawable selectedDrawable = ResUtil.getDrawable(R.drawable.main_circle_indicator_selected_shape);
	private Drawable unselectedDrawable = ResUtil.getDrawable(R.drawable.main_circle_indicator_unselected_shape);
	private int dotSize = ResUtil.getDimensionPixelOffset(R.dimen.main_indicator_dot_size);
	
	public CircleImageViewIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setTotal(int total){
		ImageView view;
		while (getChildCount() < total) {
			view = new ImageView(getContext());
			LayoutParams params = new LayoutParams(dotSize, dotSize);
			params.leftMargin = params.rightMargin = ResUtil.getDimensionPixelOffset(R.dimen.main_indicator_dot_margin);
			view.setImageDrawable(unselectedDrawable);
			addView(view, params);
		}
		// Negative totals are treated as 0, which removes every dot.
		while (getChildCount() > Math.max(total, 0)) {
			removeViewAt(getChildCount()-1);
		}
		setCurrent(current);
	}
	
	public void setCurrent(int current) {
		ImageView view;
		// Only the upper bound is clamped. A negative value, or any value when there are no dots
		// (it becomes −1), leaves every dot unselected.
		current = Math.min(current, getChildCount()-1);
		for (int i = 0; i < getChildCount(); i++) {
			view = (ImageView) getChildAt(i);
			if (view.getTag() != null) {
				view.setTag(null);
				view.setImageDrawable(unselectedDrawable);
			}
			if (i == current) {
				view.setImageDrawable(selectedDrawable);
				view.setTag(true);
			}
		}
		this.current = current;
	}
	
	
	public void setSelectedDrawable(Drawable selectedDrawable) {
		this.selectedDrawable = selectedDrawable;
	}
	
	public void setUnSelectedDrawable(Drawable unselectedDrawable) {
		this.unselectedDrawable = unselectedDrawable;
	}
	
	public void setDotSize(int size){
		dotSize = size;
	}
	
	public int getCurrent(){
		return current;
	}

}
