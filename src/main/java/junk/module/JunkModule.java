/*
 * Implements both delegate entry points. startModule ignores the action and forwards the Bundle to
 * ModuleDelegate.startScreen with an intent for JunkActivity. invoke serves its single op by
 * running the scan directly on the calling thread and returning the summed size.
 */
package junk.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.delegate.DelegateException;
import com.ralrobex.spaceplus.delegate.DelegateModule;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;
import com.ralrobex.spaceplus.junk.JunkActivity;
import com.ralrobex.spaceplus.junk.engine.JunkScanner;

/**
 * The junk clean module ("com.ralrobex.spaceplus.module.junk"): any start op opens the junk screen
 * (with the Bundle's "flags"). Op 10000 scans the storage as the junk screen does and answers
 * the total in bytes as long "junkSize"; every caller asks for "junkSizeType" 1, the whole scan.
 */
public class JunkModule implements DelegateModule {

	@Override
	public void startModule(int action, Bundle data, Context context) throws DelegateException {
		// Every action value opens the same screen. The Bundle goes to startScreen; nothing is put
		// on the intent here.
		ModuleDelegate.startScreen(context, new Intent(context, JunkActivity.class), data);
	}

	@Override
	public Bundle invoke(int action, Bundle args) throws DelegateException {
		// Any other op fails with DelegateException instead of returning an empty Bundle.
		if (action != 10000) {
			throw new DelegateException("Junk module has no op " + action);
		}
		Bundle result = new Bundle();
		// Scans with the application context rather than a caller's, and blocks until JunkScanner
		// returns. The "junkSizeType" entry in args is not read here.
		result.putLong("junkSize", JunkScanner.getTotalSize(JunkScanner.scan(SpaceApplication.getContext())));
		return result;
	}
}
