/*
 * Asks PackageManager for a package's icon. When the name is not found, it substitutes the
 * system's default activity icon instead of throwing.
 */
package com.ralrobex.spaceplus.appmgr.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * App icons for the app lists: the installed package's own icon, or the system's default app
 * icon when the package is not installed.
 */
public class AppIconUtils {

	public static Drawable getIcon(Context context, String pkg) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationIcon(pkg);
		} catch (PackageManager.NameNotFoundException e) {
			return pm.getDefaultActivityIcon();
		}
	}
}
