/*
 * A custom view that draws its own track and knob in onDraw from a single on flag. A click reaches
 * performClick, which flips the flag through setState (and so redraws), then reports the new state
 * to the listener. Calling setState directly never reaches the listener.
 */
package com.ralrobex.spaceplus.setting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch of the settings rows: a rounded track with a knob at its left (off) or right (on).
 * A tap or a slide on it flips the state and tells the listener; setState only shows a state.
 */
public class SlideSwitch extends View {

	/** Told when the user turns the switch on or off. */
	public interface SlideListener {
		void onSlideOn();

		void onSlideOff();
	}

	private static final int COLOR_ON = Color.parseColor("#2F80ED");
	private static final int COLOR_OFF = Color.parseColor("#BDBDBD");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean on;
	private SlideListener listener;

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without being clickable, the base View would not turn taps into performClick, so the
		// switch would never flip.
		setClickable(true);
	}

	public void setState(boolean on) {
		this.on = on;
		invalidate();
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The state changes before the listener runs, so a listener reading the switch sees the
		// new value.
		setState(!on);
		if (listener != null) {
			if (on) {
				listener.onSlideOn();
			} else {
				listener.onSlideOff();
			}
		}
		// The super call still fires any OnClickListener and the accessibility click event.
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		// Half the height makes the track ends semicircles and gives the knob centre its distance
		// from each end.
		float radius = h / 2f;
		track.set(0, 0, getWidth(), h);
		paint.setColor(on ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		// The knob radius is 80% of the half-height, which leaves a margin. For example, a height
		// of 40 gives track radius 20 and knob radius 16, centred at x=20 when off or at width-20
		// when on.
		canvas.drawCircle(on ? getWidth() - radius : radius, radius, radius * 0.8f, paint);
	}
}
