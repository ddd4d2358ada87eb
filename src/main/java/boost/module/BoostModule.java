/*
 * Connects the delegate framework to the boost feature. startModule launches the boost screen
 * whatever the op, and invoke reads live memory figures, the stored boost time from BoostConfig,
 * or the outcome of a BoostScanTask scan, packing one value under "result".
 */
package boost.module;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.boost.BoostActivity;
import com.ralrobex.spaceplus.boost.BoostConfig;
import com.ralrobex.spaceplus.boost.engine.scan.BoostScanTask;
import com.ralrobex.spaceplus.delegate.DelegateException;
import com.ralrobex.spaceplus.delegate.DelegateModule;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;

/**
 * The memory boost module ("com.ralrobex.spaceplus.module.boost"): any start op opens the boost
 * screen (with the Bundle's "flags"). Ops, each answering in "result": 0 the percent of memory
 * in use (int), 3 the time of the last boost (long, 0 when none), 10 whether there are
 * background processes to free (boolean).
 */
public class BoostModule implements DelegateModule {

	@Override
	public void startModule(int action, Bundle data, Context context) throws DelegateException {
		ModuleDelegate.startScreen(context, new Intent(context, BoostActivity.class), data);
	}

	@Override
	public Bundle invoke(int action, Bundle args) throws DelegateException {
		// The application context is used because invoke receives no context of its own.
		Context context = SpaceApplication.getContext();
		Bundle result = new Bundle();
		switch (action) {
			case 0:
				result.putInt("result", getMemoryUsePercent(context));
				break;
			case 3:
				result.putLong("result", BoostConfig.getInstance().getLastBoostTime());
				break;
			case 10:
				// The scan runs inside this call, so the caller waits for it; only whether its
				// list is empty is returned.
				result.putBoolean("result", !new BoostScanTask().scan(context).isEmpty());
				break;
			default:
				throw new DelegateException("Boost module has no op " + action);
		}
		return result;
	}

	static int getMemoryUsePercent(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		// The product is taken in long before dividing, so nothing is truncated early:
		// 4,000,000,000 total and 1,000,000,000 available give 3,000,000,000 × 100 / 4,000,000,000
		// = 75. A total of zero or less returns 0 instead of dividing by zero.
		return info.totalMem <= 0 ? 0 : (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
	}
}
