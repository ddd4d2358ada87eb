/*
 * Custom view that draws a scanning radar: three filled concentric circles, with a white sweep
 * gradient on top that turns around the center. Geometry comes from the laid-out size: onLayout
 * calls updateCenter, which sets the center, radii, arc rectangle and shader that onDraw reads.
 * startRotation runs an endless 0–360 animator whose value becomes the canvas rotation. A separate
 * 500 ms fade animator sets fadeFinished when it ends, which freezes the rotation, and passes that
 * end to the listener given by setCallback. Both animators are cancelled and the listener is
 * dropped when the view leaves its window.
 */
package com.obdarel.filemanager.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ralrobex.spaceplus.util.DensityUtil;
import com.ralrobex.spaceplus.util.StringResUtils;
import com.obdarel.filemanager.R;

public class AnalyzeViewNew extends View {
	private float centerX;
	private float centerY;
	private float maxRadius;
	private float ringWidth;
	private float gapRadius;
	float ringRadius;
	private RectF arcRect;
	private Paint sweepPaint;
	
	private float outerRadius;
	private float middleRadius;
	private float innerRadius;
	private int solidColor = StringResUtils.getColor(R.color.white);
	private int fadeColor = StringResUtils.getColor(R.color.white);
	private int dimColor = StringResUtils.getColor(R.color.main_white_color_15);
	
	private Paint innerPaint;
	private Paint middlePaint;
	private Paint outerPaint;
	private Paint strokePaint;
	private float strokeWidth;
	
	private Shader sweepShader;
	private int rotationAngle;
	private ValueAnimator rotateAnimator;
	
	
	/**
	 * The color arrays read solidColor and fadeColor, so those fields must stay declared above
	 * them or these arrays would capture 0.
	 */
	private int[] fadeColors = {Color.argb(0, 255, 255, 255),Color.argb(0, 255, 255, 255), fadeColor};
	private int[] sweepColors = {Color.argb(0, 255, 255, 255),Color.argb(0, 255, 255, 255), solidColor};
	/**
	 * Each stop pairs with the color at the same index. The gradient stays transparent up to 0.75
	 * of the turn (270°) and then ramps to solid white over the last 90°, giving one bright
	 * trailing edge.
	 */
	private float[] sweepStops = {0.0F, 0.75F, 1.0F};
	private ValueAnimator fadeAnimator;
	Path arcPath = new Path();
	
	private Animator.AnimatorListener callback;
	/**
	 * Volatile because animator callbacks and onDraw both read these flags.
	 */
	private volatile boolean stopped = false;
	private volatile boolean fadeFinished = false;
	private int duration;
	private float animatedOffset;
	
	public AnalyzeViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before the animators and paints below are built, because they read duration,
		// ringWidth and strokeWidth from it.
		readAttributes(context, attrs);
		sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		sweepPaint.setStyle(Style.FILL);
		innerPaint.setStyle(Style.FILL);
		middlePaint.setStyle(Style.FILL);
		outerPaint.setStyle(Style.FILL);
		innerPaint.setColor(solidColor);
		middlePaint.setColor(dimColor);
		outerPaint.setColor(dimColor);
		
		innerRadius = DensityUtil.dip2px(context, 40);
		middleRadius = DensityUtil.dip2px(context, 57);
		outerRadius = DensityUtil.dip2px(context, 92);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setColor(solidColor);
		strokePaint.setStrokeWidth(strokeWidth);
		
		
		rotateAnimator = ValueAnimator.ofInt(0, 360);
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// After the fade has ended, or once stopped is set, updates no longer move the
				// sweep, so it stays at its last angle.
				if(!stopped && ! fadeFinished){
					rotationAngle = (int) animation.getAnimatedValue();
					invalidate();
				}
			}
		});
		// ValueAnimator.INFINITE restarts 0→360 without end, so rotation only stops through the
		// flags above or a cancel.
		rotateAnimator.setDuration(duration).setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				super.onAnimationRepeat(animation);
			}
		});
		// Animates animatedOffset from the ring width down to 0 over 500 ms. Its end is the only
		// place fadeFinished becomes true.
		fadeAnimator = ValueAnimator.ofFloat(ringWidth, 0f);
		fadeAnimator.setDuration(500);
		fadeAnimator.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				animatedOffset = (float) animation.getAnimatedValue();
				invalidate();
			}
		});
		fadeAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				fadeFinished = true;
				invalidate();
				if(callback != null){
					callback.onAnimationEnd(animation);
				}
			}
		});
	}
	
	public AnalyzeViewNew(Context context) {
		this(context, null);
	}
	
	
	public void readAttributes(Context context,AttributeSet attrs){
		// getDimensionPixelOffset truncates the dimension to whole pixels. The TypedArray is
		// recycled in the finally block even if a read throws.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Junk_ScanViewNew);
		try {
			int ringWidthPx = DensityUtil.dip2px(context, 5);
			// The defaults are 5dp and 1500 ms.
			ringWidth = a.getDimensionPixelOffset(R.styleable.Junk_ScanViewNew_scan_ring_width, ringWidthPx);
			duration = a.getInt(R.styleable.Junk_ScanViewNew_scan_duration, 1500);
			strokeWidth = DensityUtil.dip2px(context, 1);
		} finally {
			a.recycle();
		}
	}

	public void startRotation() {
		if (rotateAnimator != null) {
			rotateAnimator.start();
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	
	public void setCallback(Animator.AnimatorListener callback){
		this.callback = callback;
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		com.ralrobex.spaceplus.util.AnimatorUtils.cancel(fadeAnimator);
		com.ralrobex.spaceplus.util.AnimatorUtils.cancel(rotateAnimator);
		// Cleared after the animators are cancelled, so a later fade end cannot reach a listener
		// from the detached screen.
		callback = null;
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateCenter();
	}
	
	private void updateCenter(){
		// The padded width is divided as an int before centerX becomes a float. For example, a
		// width of 301 with no padding gives 150, not 150.5.
		centerX = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) /2 +getPaddingLeft();
		centerY = (getMeasuredHeight() - getPaddingBottom() - getPaddingTop()) /2 +getPaddingTop();
		// Uses the smaller padded side, so the circle always fits. For example, 200×240 px with no
		// padding gives maxRadius 100.
		maxRadius = Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom() - getPaddingTop())/2.0F;
		ringRadius = maxRadius - (ringWidth)/2.0F;
		gapRadius = maxRadius / 3.0F;
		PathEffect effects = new DashPathEffect(new float[]{2, 4, 2, 4},0);
		// With maxRadius 100 and ringWidth 15, offset is 85, so arcRect spans centerX−85 to
		// centerX+85. Its half-width is the sweep circle's radius in onDraw.
		float offset = maxRadius - ringWidth;
		arcRect = new RectF(centerX - offset, centerY - offset, centerX + offset, centerY + offset);
		// Rebuilt on each layout because a SweepGradient is fixed to the center it was created
		// with.
		sweepShader = new SweepGradient(centerX, centerY,sweepColors,sweepStops);
		sweepPaint.setShader(sweepShader);
	}

	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(!stopped ){
			canvas.drawCircle(centerX, centerY, outerRadius, outerPaint);
			canvas.drawCircle(centerX, centerY, innerRadius,innerPaint);
			// Paint order decides what shows: the middle circle (57dp) is drawn after the inner
			// one (40dp) and over it.
			canvas.drawCircle(centerX, centerY, middleRadius,middlePaint);
			
			
			
			
			canvas.save();
			// Rotating the canvas turns the whole gradient, so the bright edge at the 270°–360°
			// stops moves by rotationAngle degrees.
			canvas.rotate(rotationAngle, centerX, centerY);
			canvas.drawCircle(centerX, centerY, arcRect.width()/2f, sweepPaint);
			canvas.restore();
			canvas.save();
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				arcPath.reset();
				// Builds a 270° wedge ending at the current rotation angle. For example,
				// rotationAngle 90 starts the arc at −180° and ends it at 90°. The line to the
				// center then closes it into a pie slice.
				arcPath.addArc(arcRect, rotationAngle-270, 270);
				arcPath.lineTo(centerX, centerY);
				arcPath.close();
				canvas.clipPath(arcPath);
			}
			canvas.restore();
		}
		
	}

}
