/*
 * A custom View that draws one anti-aliased stroked arc inside its bounds and has no progress
 * value of its own.
 */
package com.obdarel.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The speed dial's arc on the home page (main_fragment_speed_layout): a three-quarter white arc.
 */
public class ProgressViewNew extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8f);
		paint.setColor(0xFFFFFFFF);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = paint.getStrokeWidth();
		// Insetting by the full 8-pixel stroke keeps the outer half of the stroke inside the view.
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		// Angles are in degrees: the arc starts at -90 (12 o'clock) and sweeps 270 clockwise to 9
		// o'clock. useCenter is false, so only the arc is drawn, not a wedge.
		canvas.drawArc(bounds, -90, 270, false, paint);
	}
}
