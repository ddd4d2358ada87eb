/*
 * Draws a row of bars, one per page of a ViewPager's adapter, plus a highlight bar that sits over
 * the current page. setViewPager builds the bars from the adapter count and adds a page listener
 * only when a new pager is passed in. That listener stores the position and scroll fraction and
 * requests layout. onLayout then places the bars according to the gravity and moves the highlight
 * bar. onDraw paints the bars and then the highlight into one offscreen layer, so the highlight's
 * blend mode mixes only with the bars.
 */
package com.obdarel.filemanager.guidepager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.obdarel.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class CircleIndicator extends View {
	
	/**
	 * itemWidth and itemHeight are half sizes: each bar is drawn at twice these, so the defaults
	 * of 12 and 4 give a 24 by 8 pixel bar.
	 */
	private float itemWidth;
	private float itemHeight;
	private float itemMargin;

	public enum Gravity {
		LEFT, CENTER, RIGHT
	}

	public enum Mode {
		INSIDE, OUTSIDE, SOLO
	}

	/**
	 * These defaults are raw pixel values used when an attribute is absent; they are not scaled by
	 * screen density.
	 */
	private final int DEFAULT_WIDTH = 12;
	private final int DEFAULT_HEIGHT = 4;
	private final int DEFAULT_MARGIN = 40;
	private final int DEFAULT_BACKGROUND_COLOR = 0xFF0000FF;
	private final int DEFAULT_SELECTED_COLOR = 0xFFFF0000;
	/**
	 * Gravity and mode are stored as ordinals because the attributes are read as ints and then
	 * indexed into values(), so XML enum values must follow the declaration order.
	 */
	private final int DEFAULT_GRAVITY = Gravity.CENTER.ordinal();
	private final int DEFAULT_MODE = Mode.SOLO.ordinal();

	private ViewPager viewPager;

	private IndicatorItem movingItem;
	private int currentPosition;
	/**
	 * Fraction of the scroll from currentPosition toward the next page, from 0 up to but not
	 * reaching 1.
	 */
	private float positionOffset;

	private int indicatorBackground;
	private int indicatorSelectedBackground;
	private Gravity layoutGravity;
	private Mode mode;

	private List<IndicatorItem> items;

	public CircleIndicator(Context context) {
		super(context);
		init(context, null);
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		items = new ArrayList<>();
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// With no attributes (the single-argument constructor), sizes and colors stay 0 and
		// layoutGravity and mode stay null. In that case setIndicatorMode must be called before
		// setViewPager, because createMovingItem switches on mode.
		if(attrs != null) {
			TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
			itemWidth = attributes.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, DEFAULT_WIDTH);
			itemHeight = attributes.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, DEFAULT_HEIGHT);
			itemMargin = attributes.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, DEFAULT_MARGIN);
			indicatorBackground = attributes.getColor(R.styleable.CircleIndicator_ci_background, DEFAULT_BACKGROUND_COLOR);
			indicatorSelectedBackground = attributes.getColor(R.styleable.CircleIndicator_ci_selected_background, DEFAULT_SELECTED_COLOR);
			int gravityIndex = attributes.getInt(R.styleable.CircleIndicator_ci_gravity, DEFAULT_GRAVITY);
			layoutGravity = Gravity.values()[gravityIndex];
			int modeIndex = attributes.getInt(R.styleable.CircleIndicator_ci_mode, DEFAULT_MODE);
			mode = Mode.values()[modeIndex];
			attributes.recycle();
		}
	}

	/**
	 * The pager must already have its adapter. Bars are built from the adapter count at this
	 * moment, and later count changes are not picked up until it is called again.
	 */
	public void setViewPager(ViewPager viewPager) {
		// Comparing against the old pager means passing the same pager again rebuilds the bars
		// without adding a second listener.
		boolean newPager = this.viewPager != viewPager;
		this.viewPager = viewPager;
		items.clear();
		createItems();
		createMovingItem();
		if(newPager)
			registerPageListener();
	}

	private void registerPageListener() {
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
				// INSIDE and OUTSIDE modes follow the finger on every scroll frame; SOLO jumps
				// only when a page is selected, always with offset 0.
				if(mode != Mode.SOLO) 
					updateScrollPosition(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				if(mode == Mode.SOLO) 
					updateScrollPosition(position, 0.0f);
			}
		});
	}

	private void updateScrollPosition(int position, float positionOffset) {
		this.currentPosition = position;
		this.positionOffset = positionOffset;
		// Positions are computed in onLayout rather than onDraw, so a layout pass is needed before
		// the redraw shows the move.
		requestLayout();
		invalidate();
	}

	private void createItems() {
		for(int index = 0; index < viewPager.getAdapter().getCount(); index++) {
			RectShape shape = new RectShape();
			ShapeDrawable drawable = new ShapeDrawable(shape);
			IndicatorItem item = new IndicatorItem(drawable);
			Paint paint = drawable.getPaint();
			// The color is read when the bar is built, so setIndicatorBackground affects only bars
			// created by a later setViewPager.
			paint.setColor(indicatorBackground);
			paint.setAntiAlias(true);
			item.setPaint(paint);
			items.add(item);
		}
	}

	private void createMovingItem() {
		RectShape shape = new RectShape();
		ShapeDrawable drawable = new ShapeDrawable(shape);
		movingItem = new IndicatorItem(drawable);
		Paint paint = drawable.getPaint();
		paint.setColor(indicatorSelectedBackground);
		paint.setAntiAlias(true);

		// SRC_ATOP paints the highlight only where it overlaps bar pixels, so it is clipped away
		// in the gaps. SRC_OVER paints it on top everywhere. SRC replaces whatever lies underneath
		// it.
		switch (mode) {
		case INSIDE: 
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			break;
		case OUTSIDE:
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			break;
		case SOLO:
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			break;
		}

		movingItem.setPaint(paint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int width = getWidth();
		int height = getHeight();

		layoutItems(width, height);
		moveMovingItem(currentPosition, positionOffset);
	}

	private void layoutItems(int width, int height) {
		if(items == null) {
			throw new IllegalStateException("forget to create tabItems?");
		}

		float locationY = height * 0.5f;
		float startX = calculateStartX(width);

		for(int index = 0; index < items.size(); index++) {
			IndicatorItem item = items.get(index);		
			// The bar is centered vertically: its top sits itemHeight above the middle, and its
			// height is 2 * itemHeight.
			item.resize(itemWidth * 2, itemHeight * 2);
			item.setY(locationY - itemHeight);
			// The stride is the bar width plus the margin. With the defaults that is 24 + 40 = 64,
			// so bar 2 starts at startX + 128.
			item.setX(startX + ((itemMargin + itemWidth *2) * index));
		}
	}

	private float calculateStartX(int width) {
		float startX = 0;
		if(layoutGravity != Gravity.LEFT) {
			// The total width has no trailing margin: four default bars take 4 * 64 - 40 = 216. A
			// width of 400 gives 92 for CENTER and 184 for RIGHT. Anything narrower than 216
			// starts at 0 and overflows to the right.
			float allItemWidth = items.size() * ((itemWidth * 2) + itemMargin) - itemMargin;
			if(width < allItemWidth)
				return startX;
			switch (layoutGravity) {
			case CENTER:
				startX = (width - allItemWidth) / 2;
				break;
			default:
				startX = (width - allItemWidth);
				break;
			}
		}
		return startX;
	}

	private void moveMovingItem(int currentPosition, float positionOffset) {
		if(movingItem == null) {
			throw new IllegalStateException("forget to create movingItem?");
		}
		// An empty adapter leaves the highlight unplaced. Otherwise currentPosition must be a
		// valid index into items.
		if(items.size() == 0) return;
		IndicatorItem item = items.get(currentPosition);
		movingItem.resize(item.getItemWidth(), item.getItemHeight());

		// The highlight slides by the fraction of one stride. With position 1, offset 0.5 and the
		// defaults, it sits 32 pixels right of bar 1.
		float newX = item.getX() + (((itemWidth *2) + itemMargin) * positionOffset);
		movingItem.setX(newX);
		movingItem.setY(item.getY());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The offscreen layer makes the highlight's transfer mode composite only against the bars
		// drawn just before it, not against the window behind the view. restoreToCount merges the
		// layer back.
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		for(IndicatorItem item : items) {
			drawItem(canvas, item);
		}

		if(movingItem != null) {
			drawItem(canvas, movingItem);
		}
		canvas.restoreToCount(saveCount);
	}

	private void drawItem(Canvas canvas, IndicatorItem item) {
		canvas.save();
		// The shape draws at the canvas origin, so the canvas is moved to the item's position. It
		// is then restored so the next item starts from an untranslated canvas.
		canvas.translate(item.getX(), item.getY());
		item.getDrawable().draw(canvas);
		canvas.restore();
	}

	/**
	 * The margin is read during the next layout pass; this setter requests no layout.
	 */
	public void setIndicatorMargin ( float itemMargin){
		this.itemMargin = itemMargin;
	}

	public void setIndicatorBackground ( int indicatorBackground){
		this.indicatorBackground = indicatorBackground;
	}

	public void setIndicatorSelectedBackground ( int indicatorSelectedBackground){
		this.indicatorSelectedBackground = indicatorSelectedBackground;
	}

	/**
	 * The gravity is used at the next layout pass, and the mode is used at the next setViewPager.
	 * Neither setter triggers a redraw.
	 */
	public void setIndicatorLayoutGravity ( Gravity layoutGravity){
		this.layoutGravity = layoutGravity;
	}

	public void setIndicatorMode(Mode mode){
		this.mode = mode;
	}

}
