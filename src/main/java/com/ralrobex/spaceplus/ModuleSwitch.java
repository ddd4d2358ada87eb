/*
 * Reads a module's on/off flag from private preferences, with one boolean per module key.
 */
package com.ralrobex.spaceplus;

import android.content.Context;

/**
 * On/off state of the optional modules (advertisement, app lock advertisement, ...), kept in
 * preferences; a module is on until it is switched off.
 */
public class ModuleSwitch {

	private static final String PREFS_NAME = "module_switch";

	public static boolean isEnabled(Context context, String module) {
		// Any name that was never written reads as true, unknown names included.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(module, true);
	}

}
