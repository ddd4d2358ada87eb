/*
 * Custom view that draws a ring progress bar: a full grey background circle, with a gradient arc
 * over it that starts at 12 o'clock. Geometry is recomputed at the start of every draw from the
 * current size, and setProgress only turns a 0–100 value into a sweep angle. The sweep is capped
 * so that a full bar still leaves a small gap on each side.
 */
package com.obdarel.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.obdarel.filemanager.R;

public class BottomDefinedProgressbar extends View{

	private RectF arcRect;
	private Paint backgroundPaint;
	private Paint progressPaint;
	private float basePadding = dpToPx(15);
	/**
	 * dpToPx already works during field setup because the superclass constructor has run by then.
	 * The padding is at least 10 px.
	 */
	private int padding = (int) Math.max(10f, basePadding);
	private float sweepStart;
	private float radius;
	private float progressSweep;
	private float viewHeight;
	private SweepGradient gradient;
	private int[] gradientColors = {getResources().getColor(R.color.filemanager_bottom_progressbar_end_phone),getResources().getColor(R.color.filemanager_bottom_progressbar_start_phone)};
	private float[] gradientStops = { 0f,1.0f };

	

	public BottomDefinedProgressbar(Context context) {
		super(context);
		initPaints();
	}
	
	public BottomDefinedProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	
	
	private void initPaints() {
		backgroundPaint = new Paint();
		backgroundPaint.setColor(getResources().getColor(R.color.filemanager_progressbar_background));
		backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStrokeWidth(10);
		
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setDither(true);
		progressPaint.setStrokeWidth(15);
		progressPaint.setStrokeJoin(Paint.Join.ROUND);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		updateGeometry();
		viewHeight = getHeight();
		// Full circle with the background paint before the canvas is rotated, so the track itself
		// does not move.
		canvas.drawArc(arcRect, 0, 360f, false, backgroundPaint);
        // The rotation and the −sweepStart start angle cancel out, so the arc always begins at
        // −90°, the top. Negative sweeps then grow counter-clockwise.
        canvas.rotate(-90 + sweepStart,getWidth()/2,getHeight()/2);	
		canvas.drawArc(arcRect, -sweepStart, progressSweep, false, progressPaint);
	}
	
	/**
	 * 
	 * @param progress a value between 0-100
	 */
	public void setProgress(int progress) {
		// Negative so the arc runs counter-clockwise. For example, 50 gives −180°.
		progressSweep = (float) (-3.6 * progress);
		// Uses the sweepStart from the last draw, which is 0 before the first one. With sweepStart
		// 5 and progress 100, −360+360 = 0 is below 10, so the sweep becomes −350, leaving a 10°
		// gap.
		if(progressSweep + 360.0f < sweepStart *2){
			progressSweep = sweepStart *2 -360.0f;
		}
		invalidate();
	}

	public void setPhoneColors(){
		int[] colors = {getResources().getColor(R.color.filemanager_bottom_progressbar_end_phone),getResources().getColor(R.color.filemanager_bottom_progressbar_start_phone)};
		this.gradientColors = colors;
	}
	
	public void setSdotgColors(){
		int[] colors = {getResources().getColor(R.color.filemanager_bottom_progressbar_end_sdotg),getResources().getColor(R.color.filemanager_bottom_progressbar_start_sdotg)};
		this.gradientColors = colors;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
	}
	
	private void updateGeometry(){
		// Half-angle in degrees that 7.5 px takes up at the arc's distance from the center. The
		// width is halved as an int.
		sweepStart = asinDegrees(7.5f,getWidth()/2 - padding - 7.5f);
		// Integer arithmetic: a height of 131 with padding 15 gives radius 50. The rectangle below
		// is anchored at the top-left padding, not centered horizontally.
		radius = (getHeight() - padding*2)/2;
		arcRect = new RectF(padding, padding, 2*radius + padding, 2*radius + padding);
		progressPaint.setShader(getSweepGradient());
	}
	
	private SweepGradient getSweepGradient(){
		// Built from the colors in place at the first draw, then reused on later draws.
		if(gradient == null){
			gradient = new SweepGradient(getWidth()/2, getHeight()/2, gradientColors, gradientStops);
		}
		return gradient;
	}
	
	
	
	private int dpToPx(float dp) {
	    // Adds ±0.5 before the cast so the value rounds to the nearest pixel instead of
	    // truncating.
	    return (int) (dp * getContext().getResources().getDisplayMetrics().density + (dp >= 0 ? 0.5f : -0.5f));
	}
	
	private float asinDegrees(float value1, float value2){
		// Ratios above 1 make Math.asin return NaN, which then spreads into sweepStart.
		return (float) (Math.asin(value1/value2)*180.0 / 3.1415926);
	}
}
