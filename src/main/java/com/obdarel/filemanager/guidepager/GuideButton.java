/*
 * Draws a button whose text, filled rounded background and rounded border all take horizontal
 * color gradients. On each draw it rebuilds two gradients across the measured width: one for the
 * text and border, one for the fill. It then paints the fill, the centered text and the border in
 * that order, in place of the standard text drawing.
 */
package com.obdarel.filemanager.guidepager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.obdarel.filemanager.R;

public class GuideButton extends AppCompatTextView {
	private Paint paint; 
	private LinearGradient gradient;
	private LinearGradient gradient10;
	private int width = 0;
	private int height = 0;

	private Rect textBounds = new Rect();

	public GuideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideButton(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Measured size is read on every draw, so the gradients always span the current width.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		gradient = new LinearGradient(0, 0, width, 0, new int[] { getResources().getColor(R.color.guide_btn_start_color),
				getResources().getColor(R.color.guide_btn_end_color) }, null, Shader.TileMode.MIRROR);
		gradient10 = new LinearGradient(0, 0, width, 0, new int[] { getResources().getColor(R.color.guide_btn_start_color10),
				getResources().getColor(R.color.guide_btn_end_color10) }, null, Shader.TileMode.MIRROR);
		// The filled rounded rect is drawn first, so the text sits on it.
		drawGradientBorder(canvas);
		drawText(canvas);
		// The border is painted last so it stays on top of the text and the fill at the edges.
		drawStrokeBorder(canvas);
	}

	private void drawText(Canvas canvas) {
		String mTipText = getText().toString();
		paint = getPaint();
		paint.getTextBounds(mTipText, 0, mTipText.length(), textBounds);
		paint.setShader(gradient);
		// x centers the text bounds horizontally. For example, a width of 300 and bounds 100 wide
		// give x = 100. The baseline sits half the bounds height below the middle, so the glyphs
		// are roughly centered vertically. The divisions are integer.
		canvas.drawText(mTipText, getMeasuredWidth() / 2 - textBounds.width() / 2,
				getMeasuredHeight() / 2 + textBounds.height() / 2, paint);
	}

	private void drawGradientBorder(Canvas canvas) {
		Paint paint10 = new Paint();
		paint10.setAntiAlias(true);
		paint10.setStrokeWidth(5);
		paint10.setShader(gradient10);
		RectF rectF10 = new RectF();
		// The 2.5 inset is half the 5 pixel stroke width, so a stroke centered on this rectangle
		// stays inside the view; both shapes use corner radius 75.
		rectF10.left = 2.5f;
		rectF10.right = width - 2.5f;
		rectF10.top = 2.5f;
		rectF10.bottom = height - 2.5f;
		canvas.drawRoundRect(rectF10, 75f, 75f, paint10);
	}

	/**
	 * draw outside border.
	 * @param canvas the canvas.
	 */
	private void drawStrokeBorder(Canvas canvas) {
		Paint paintStorke = new Paint();
		paintStorke.setStyle(Paint.Style.STROKE);
		paintStorke.setAntiAlias(true);
		paintStorke.setStrokeWidth(5);
		paintStorke.setShader(gradient);
		RectF rectF = new RectF();
		rectF.left = 2.5f;
		rectF.right = width - 2.5f;
		rectF.top = 2.5f;
		rectF.bottom = height - 2.5f;
		canvas.drawRoundRect(rectF, 75f, 75f, paintStorke);
	}
}
