/*
 * Wraps a DisplayMetrics snapshot taken once in the constructor from the activity's default
 * display. Width and height stay those of that moment, even if the screen rotates later. The two
 * static helpers look up framework resources by name to find out whether there is a navigation bar
 * and how tall it is.
 */
package com.obdarel.filemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/**
 * Screen size and density of an activity's display, and the navigation bar of the device.
 */
public class DisplayUtil {

	private final DisplayMetrics metrics = new DisplayMetrics();

	public DisplayUtil(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getScreenWidth() {
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		return metrics.heightPixels;
	}

	public float getScreenScaledDensity() {
		return metrics.scaledDensity;
	}

	/** The system's own setting when it has one; otherwise a device without a hardware back key has a bar. */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		// getIdentifier returns 0 when the framework resource does not exist, hence the id > 0
		// guard on each lookup.
		if (id > 0) {
			return res.getBoolean(id);
		}
		return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	}

	public static int getNavigationBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		// Without the framework dimen, 0 is returned, so callers add no space for a bar.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
