/*
 * An ImageView that reports its window lifecycle to an optional ViewCallback: attaching reports
 * visible, detaching reports hidden, and a window turning non-visible asks for a refresh. The
 * callback is checked for null each time, so a view without one behaves like a plain ImageView.
 */
package com.obdarel.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * A thumbnail ImageView whose picture Glide loads. It tells its ViewCallback when it comes on and
 * goes off the window, and asks for a refresh when its window is hidden, so an adapter can release
 * the pictures of every view it still holds. release() cancels the load and drops the picture.
 */
public class LeftGlideView extends ImageView {

	public interface ViewCallback {
		void onViewVisible(LeftGlideView view);

		void onViewHidden(LeftGlideView view);

		void onRefreshRequested(LeftGlideView view);
	}

	private ViewCallback viewCallback;

	public LeftGlideView(Context context) {
		super(context);
	}

	public LeftGlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewCallback(ViewCallback callback) {
		this.viewCallback = callback;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewCallback != null) {
			viewCallback.onViewVisible(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// super runs first, so the view is already detached when onViewHidden is called.
		super.onDetachedFromWindow();
		if (viewCallback != null) {
			viewCallback.onViewHidden(this);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Fires for both INVISIBLE and GONE, and on every such change, not just the first.
		if (visibility != View.VISIBLE && viewCallback != null) {
			viewCallback.onRefreshRequested(this);
		}
	}

	/** Cancels this view's Glide load and shows nothing. */
	public void release() {
		// Clearing the Glide request before dropping the drawable keeps a pending load from
		// setting the picture again afterwards.
		Glide.clear(this);
		setImageDrawable(null);
	}
}
