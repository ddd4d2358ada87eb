/*
 * Abstract holder that keeps the popup's content view, width, height and host activity in
 * protected fields for subclasses to build their window from. Showing, dismissing and reporting
 * whether it is shown are left to the subclasses.
 */
package com.obdarel.filemanager.view;

import android.app.Activity;
import android.view.View;

/**
 * Base of the app's popup menus: keeps the content view, its size and the host activity; the
 * subclass owns the window and decides where it is shown.
 */
public abstract class BasePopup {

	protected View contentView;
	protected int width;
	protected int height;
	protected Activity activity;

	public BasePopup(View contentView, int width, int height, Activity activity) {
		this.contentView = contentView;
		this.width = width;
		this.height = height;
		this.activity = activity;
	}

	public abstract void showAtLocation(View anchor, int deltaX, int deltaY);

	public abstract void dismiss();

	public abstract boolean isShowing();
}
