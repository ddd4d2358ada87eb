package com.ralsadex.mibc.library;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the vendor push SDK, which cannot be had: init() registers for nothing and logs.
 */
public class TclPusher {
	public static final String TAG = "TclPusher";

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}
}
