/*
 * Shows short toasts through one reused Toast: the first call creates it, and later calls replace
 * its text and show it again.
 */
package com.obdarel.filemanager.view;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	private final Context context;
	private Toast toast;

	public ToastHelper(Context context) {
		this.context = context;
	}

	public void showText(String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	/**
	 * text is a string resource id, not a literal.
	 */
	public void showTextRes(int text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
}
