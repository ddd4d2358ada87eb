/*
 * Takes the service's check type and only logs it, and only when DebugConfig reports a debug
 * build. The intent is never read.
 */
package com.ralrobex.spaceplus.boost.check;

import android.content.Intent;

import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralsadex.framework.log.NLog;

/**
 * Receives the check type of every start of the background service. No boost check type is sent
 * in this app (the service start sends -1, the uninstall scan 6), so the check is only logged.
 */
public class BoostCheckHandler {

	public static void handle(int checkType, Intent intent) {
		if (DebugConfig.isDebug()) {
			NLog.d("BoostCheckHandler", "check type " + checkType);
		}
	}
}
