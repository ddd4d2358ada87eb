/*
 * Launches a package through the launcher intent that PackageManager supplies, and hands the
 * package to the store helper when there is none.
 */
package com.ralrobex.spaceplus.base.utils;

import android.content.Context;
import android.content.Intent;

import com.obdarel.filemanager.utils.OpenThirdPartyActivityUtils;

/**
 * App helpers: openApp starts an installed app from its launcher entry, and for a package with
 * no launcher entry opens its store page, where it can be installed.
 */
public class AppUtils {

	public static void openApp(Context context, String pkg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		// A null intent means no launch intent was found for the package.
		if (intent == null) {
			OpenThirdPartyActivityUtils.openGooglePlay(context, pkg, null);
			return;
		}
		// NEW_TASK lets a context that is not an activity, such as the application context, start
		// the app.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		OpenThirdPartyActivityUtils.startThirdPartyActivity(context, intent);
	}
}
