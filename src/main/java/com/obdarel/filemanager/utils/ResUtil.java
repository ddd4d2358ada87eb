/*
 * Static helpers that look up strings, colors, drawables and dimensions in the application's
 * resources and convert dp and sp to pixels, always through FileManagerApplication.getAppContext()
 * rather than a caller's context. Each lookup catches exceptions and returns a fallback instead:
 * "" for strings, 0 for colors and offsets, null for color lists and drawables, and a density-1
 * estimate for the pixel conversions.
 */
package com.obdarel.filemanager.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.debug.DebugConfig;
import com.obdarel.filemanager.debug.Logger;

public class ResUtil {

	public static final String getString(int resId, Object... formatArgs) {

		Context context = FileManagerApplication.getAppContext();
		// A null context returns "" before any lookup; a missing id or a format mismatch is caught
		// and also gives "", logged only in debug builds.
		if (context == null || context.getResources() == null) {
			return "";
		}
		String resStr = "";
		try {
			resStr = context.getResources().getString(resId, formatArgs);
		} catch (Exception e) {
			if (DebugConfig.isDebug()) {
				Logger.logException(e);
			}
		}

		return resStr;

	}

	public static final String getString(int resId) {

		Context context = FileManagerApplication.getAppContext();
		if (context == null || context.getResources() == null) {
			return "";
		}
		String resStr = "";
		try {
			resStr = context.getResources().getString(resId);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return resStr;

	}

	public static final String getString(String resName) {

		Context context = FileManagerApplication.getAppContext();
		if (context == null || context.getResources() == null) {
			return "";
		}
		String resStr = "";
		try {
			// getIdentifier returns 0 for an unknown name, and getString(0) then fails inside the
			// int overload, which returns "".
			int id = context.getResources().getIdentifier(resName, "string",
					context.getPackageName());
			resStr = getString(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resStr;

	}

	public static final int getColor(int colorId) {
		Context context = FileManagerApplication.getAppContext();
		int color = 0;
		try {
			// There is no null check on the context here: a null context throws
			// NullPointerException, which the catch turns into the fallback 0.
			color = context.getResources().getColor(colorId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return color;
	}

	public static final ColorStateList getColorStateList(int colorId) {
		Context context = FileManagerApplication.getAppContext();
		ColorStateList csl = null;
		try {
			csl = context.getResources().getColorStateList(colorId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return csl;
	}

	public static final Drawable getDrawable(int resId) {
		Context context = FileManagerApplication.getAppContext();
		Drawable drawable = null;
		try {
			drawable = context.getResources().getDrawable(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

	public static int getDimensionPixelOffset(int resId) {
		Context context = FileManagerApplication.getAppContext();
		int offset = 0;

		try {
			offset = context.getResources().getDimensionPixelOffset(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return offset;
	}

	public static int dip2px(float dpValue) {
		final Context context = FileManagerApplication.getAppContext();
		// Fallback used if the display metrics can't be read, treating density as 1. With density
		// 2.75, 10 dp becomes (int)(27.5 + 0.5) = 28 px; adding 0.5 rounds positive values to the
		// nearest pixel.
		int pixel = (int) (dpValue + 0.5f);
		try {
			final float scale = context.getResources().getDisplayMetrics().density;
			pixel = (int) (dpValue * scale + 0.5f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pixel;
	}

	public static int sp2px(int spValue) {
		final Context context = FileManagerApplication.getAppContext();
		int pixel = (int) (spValue + 0.5f);
		try {
			// scaledDensity includes the user's font scale, so the same number can give more
			// pixels here than in dip2px.
			final float scale = context.getResources().getDisplayMetrics().scaledDensity;
			pixel = (int) (spValue * scale + 0.5f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pixel;
	}

}
