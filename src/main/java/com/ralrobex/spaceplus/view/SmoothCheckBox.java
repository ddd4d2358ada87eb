/*
 * A Checkable view drawn entirely in onDraw from one checked flag. The click listener set in the
 * constructor calls toggle, which goes through setChecked and so redraws. setChecked itself fires
 * no callback, so state set from code notifies no one.
 */
package com.ralrobex.spaceplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * Round check box: a ring when unchecked, a filled circle with a tick when checked. A click
 * toggles it.
 */
public class SmoothCheckBox extends View implements Checkable {

	private static final int COLOR_CHECKED = Color.parseColor("#FB4846");
	private static final int COLOR_UNCHECKED = Color.parseColor("#DFDFDF");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean checked;

	public SmoothCheckBox(Context context) {
		this(context, null);
	}

	public SmoothCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// A listener set later with setOnClickListener replaces this one, and clicks then stop
		// toggling the box.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// The geometry scales with the smaller side. The stroke is a tenth of it, and the radius
		// is half the side minus one stroke, which keeps the ring inside the view; e.g. a 40 px
		// box gives stroke 4 and radius 16.
		float stroke = size / 10f;
		float radius = size / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setStrokeWidth(stroke);
		// The circle is filled when checked and a ring when unchecked, and the same stroke width
		// later draws the tick.
		paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setColor(checked ? COLOR_CHECKED : COLOR_UNCHECKED);
		canvas.drawCircle(cx, cy, radius, paint);
		if (checked) {
			paint.setColor(Color.WHITE);
			// The tick runs from left of centre down to just left of centre, then up to the right,
			// scaled by the radius. With radius 16 its points are (cx-8, cy), (cx-2, cy+5.3) and
			// (cx+8, cy-5.3).
			canvas.drawLine(cx - radius / 2f, cy, cx - radius / 8f, cy + radius / 3f, paint);
			canvas.drawLine(cx - radius / 8f, cy + radius / 3f, cx + radius / 2f, cy - radius / 3f, paint);
		}
	}
}
