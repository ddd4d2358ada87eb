/*
 * Maps a feature name to a module package and offers the feature only when that module is
 * registered and the user's switch allows it.
 */
package com.ralrobex.spaceplus;

import android.content.Context;

import com.ralrobex.spaceplus.delegate.ModuleDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether an optional feature can be offered: its module is registered with ModuleDelegate and
 * not switched off in ModuleSwitch.
 */
public class FeatureChecker {

	private static final Map<String, String> FEATURE_MODULES = new HashMap<String, String>();

	static {
		FEATURE_MODULES.put("lockscreen", "com.ralrobex.spaceplus.module.screenlock");
	}

	public static boolean isFeatureEnabled(Context context, String feature) {
		String module = FEATURE_MODULES.get(feature);
		// An unknown feature gives false at once. The switch is looked up by feature name, not by
		// module package, so "lockscreen" is the preference key.
		return module != null && ModuleDelegate.isRegistered(module) && ModuleSwitch.isEnabled(context, feature);
	}
}
