/*
 * A thin subclass that adds no behaviour. It passes all three constructors on to the library menu,
 * so layouts can inflate it under this package's name, with or without a default style.
 */
package com.obdarel.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The lists' expandable floating action menu (com.getbase:floatingactionbutton's menu under the
 * app's own name): a plus button that opens the file actions above it.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

	public FloatingActionsMenu(Context context) {
		super(context);
	}

	public FloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
