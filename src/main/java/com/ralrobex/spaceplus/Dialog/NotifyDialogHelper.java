/*
 * Saves the current time under the junk or antivirus dialog key for notify ids 1001 and 1002; any
 * other id is ignored.
 */
package com.ralrobex.spaceplus.Dialog;

import com.ralrobex.spaceplus.util.FeatureSwitch;

public class NotifyDialogHelper {

	private static NotifyDialogHelper instance = null;
	
	public static void recordOvertime(int whichNotify) {
		if (whichNotify == 1001) {
			FeatureSwitch.putJunkDialogTime("notify_dialog_junk_over_day", System.currentTimeMillis());
		} else if (whichNotify == 1002) {
			FeatureSwitch.putAntivirusDialogTime("notify_dialog_antivirus_over_day", System.currentTimeMillis());
		}
	}
}
