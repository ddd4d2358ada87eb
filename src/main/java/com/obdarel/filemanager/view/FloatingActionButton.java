/*
 * A thin subclass that adds no behaviour. It passes all three constructors on to the library
 * button, so layouts can inflate it under this package's name, with or without a style.
 */
package com.obdarel.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One action of the lists' floating action menu (com.getbase:floatingactionbutton's button under
 * the app's own name).
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {

	public FloatingActionButton(Context context) {
		super(context);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
