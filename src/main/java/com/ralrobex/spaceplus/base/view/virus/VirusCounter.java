/*
 * Reads the stored threat count from FeatureSwitch. This class only reads it and never writes it.
 */
package com.ralrobex.spaceplus.base.view.virus;

import com.ralrobex.spaceplus.util.FeatureSwitch;

/**
 * Number of threats the last antivirus scan left on the phone, kept in FeatureSwitch under
 * "filemanager_virus_count" (0 when no scan stored one).
 */
public class VirusCounter {

	/**
	 * Other code that stores the scan result must use the same key.
	 */
	public static final String KEY_VIRUS_COUNT = "filemanager_virus_count";

	public static int getVirusCount() {
		return FeatureSwitch.getInt(KEY_VIRUS_COUNT, 0);
	}
}
