/*
 * Serves only start requests for op 101. startModule maps the notice id to an activity intent,
 * copies the caller's flags and whole Bundle onto it and launches it. Other start ops, and every
 * invoke op, fail with DelegateException.
 */
package com.obdarel.filemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrobex.spaceplus.delegate.DelegateException;
import com.ralrobex.spaceplus.delegate.DelegateModule;
import com.ralrobex.spaceplus.junk.JunkActivity;

/**
 * The "app" module: lets the space modules open the app's pages. Op 101 (from the notice dialogs)
 * opens the page the notice id ("NotiftId") names: the junk clean for the junk (1001), uninstalled
 * app's leftovers (1003) and disk space (1004) notices, the app's launch intent for the others;
 * with the dialog's flags and its data as extras.
 */
public class AppModule implements DelegateModule {

	public static final int OP_OPEN_MAIN = 101;

	@Override
	public void startModule(int action, Bundle data, Context context) throws DelegateException {
		if (action != OP_OPEN_MAIN) {
			throw new DelegateException("app module has no page for op " + action);
		}
		// Without data the id is 0, which opens the launch intent. For example, 1003 opens
		// JunkActivity and 1002 opens the launch activity.
		int id = data == null ? 0 : data.getInt("NotiftId");
		Intent intent = id == 1001 || id == 1003 || id == 1004 ? new Intent(context, JunkActivity.class)
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// getLaunchIntentForPackage returns null when the package has no launcher activity.
		if (intent == null) {
			throw new DelegateException("no launch activity for " + context.getPackageName());
		}
		if (data != null) {
			// A missing "flags" key reads as 0 and adds no flags.
			intent.addFlags(data.getInt("flags"));
			intent.putExtras(data);
		}
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			throw new DelegateException("cannot open the main screen", e);
		}
	}

	@Override
	public Bundle invoke(int action, Bundle args) throws DelegateException {
		throw new DelegateException("app module answers no op " + action);
	}
}
