/*
 * Answers the delegate framework's queries for a feature this app does not offer. Both supported
 * ops return a fixed "result" without touching any state, and every other op fails with
 * DelegateException, as does every start request.
 */
package boost.module;

import android.content.Context;
import android.os.Bundle;

import com.ralrobex.spaceplus.delegate.DelegateException;
import com.ralrobex.spaceplus.delegate.DelegateModule;

/**
 * The boost engine module ("com.ralrobex.spaceplus.module.boostengine"). This app has no deep
 * boost (no accessibility service that force-stops apps), so op 2, its state, answers 0 (not
 * available; 3 would mean on) and op 8, whether it may run, answers false, each in "result".
 */
public class BoostEngineModule implements DelegateModule {

	@Override
	public void startModule(int action, Bundle data, Context context) throws DelegateException {
		// No screen exists for any op, so the action number only goes into the message.
		throw new DelegateException("Boost engine module has no page for op " + action);
	}

	@Override
	public Bundle invoke(int action, Bundle args) throws DelegateException {
		Bundle result = new Bundle();
		if (action == 2) {
			result.putInt("result", 0);
		} else if (action == 8) {
			result.putBoolean("result", false);
		} else {
			throw new DelegateException("Boost engine module has no op " + action);
		}
		return result;
	}
}
