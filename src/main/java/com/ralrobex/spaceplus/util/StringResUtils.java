/*
 * Looks up strings, colours and dp sizes through the application context, so callers need no
 * context of their own.
 */
package com.ralrobex.spaceplus.util;

import android.support.v4.content.ContextCompat;

import com.ralrobex.spaceplus.app.SpaceApplication;

/**
 * Resource lookups through the application context.
 */
public class StringResUtils {

	public static String getString(int resId, Object... args) {
		return SpaceApplication.getContext().getString(resId, args);
	}

	public static int getColor(int resId) {
		return ContextCompat.getColor(SpaceApplication.getContext(), resId);
	}

	public static int dpToPx(int dp) {
		// Math.round rounds to the nearest pixel, e.g. 3 dp at density 2.75 gives 8.25, which
		// rounds to 8.
		return Math.round(dp * SpaceApplication.getContext().getResources().getDisplayMetrics().density);
	}
}
