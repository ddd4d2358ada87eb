/*
 * Holds one indicator bar as a ShapeDrawable plus the x and y position at which CircleIndicator
 * translates the canvas before drawing it. The bar's size is stored in the drawable's shape, so
 * resize and the width and height getters both read or write the shape.
 */
package com.obdarel.filemanager.guidepager;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public class IndicatorItem {

	private Paint paint;

	private float x = 0;
	private float y = 0;
	private float scale = 1;
	private ShapeDrawable drawable;

	public IndicatorItem(ShapeDrawable drawable) {
		this.drawable = drawable;

	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public void setX(float x){
		this.x = x;
	}

	public float getX(){
		return x;
	}

	public void setY(float y){
		this.y = y;
	}

	public float getY(){
		return y;
	}

	public ShapeDrawable getDrawable() {
		return drawable;
	}

	public float getItemWidth() {
		// This returns the shape's own width as set by resize, which CircleIndicator copies onto
		// the highlight bar.
		return drawable.getShape().getWidth();
	}

	public float getItemHeight() {
		return drawable.getShape().getHeight();
	}
	
	public void resize(float width, float height) {
		drawable.getShape().resize(width, height);
	}
}
