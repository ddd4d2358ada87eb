/*
 * Converts dp to pixels by multiplying by the display density and rounding half up.
 */
package com.ralrobex.spaceplus.util;

import android.content.Context;

/**
 * Converts dp values to pixels for the current display.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// For example, 10 dp at density 2.75 gives 27.5, plus 0.5 is 28 after the cast.
		return (int) (dpValue * scale + 0.5f);
	}
}
