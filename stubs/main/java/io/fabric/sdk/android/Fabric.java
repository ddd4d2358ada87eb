package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric crash-report SDK, which cannot be had: with() starts nothing and logs
 * the kits it was given.
 */
public class Fabric {
	public static final String TAG = "Fabric";

	/**
	 * with() here returns nothing, whereas Fabric's with() returns the Fabric instance it sets up.
	 */
	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.i(TAG, "with " + kit.getClass().getSimpleName());
		}
	}
}
