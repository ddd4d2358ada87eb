/*
 * A custom View that draws one anti-aliased stroked circle, centred in its bounds and sized to the
 * shorter side.
 */
package com.obdarel.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring drawn round the home page's speed dial (main_fragment_speed_layout): a thin white circle
 * inside the view's bounds.
 */
public class CercleView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CercleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		// The colour is ARGB: alpha 0x80 makes the white about half transparent.
		paint.setColor(0x80FFFFFF);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Taking the stroke width off the radius keeps the stroke, which is centred on the radius,
		// from being clipped. Example: a 200x100 view gives radius 50 - 4 = 46, centred at (100,
		// 50).
		float radius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
