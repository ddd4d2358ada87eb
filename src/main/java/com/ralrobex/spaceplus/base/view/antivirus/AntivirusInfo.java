/*
 * Gives the quick bar the stored threat count by reading it through VirusCounter; no scan is run
 * here.
 */
package com.ralrobex.spaceplus.base.view.antivirus;

import com.ralrobex.spaceplus.base.view.virus.VirusCounter;

/**
 * Antivirus state shown by the quick bar: the threats the last scan left on the phone.
 */
public class AntivirusInfo {

	public static int getAntivirusNum() {
		return VirusCounter.getVirusCount();
	}
}
