/*
 * Registers a delegate module that turns down both entry points. startModule and invoke each throw
 * a DelegateException naming the op, so any caller has to handle that exception.
 */
package notifybox.module;

import android.content.Context;
import android.os.Bundle;

import com.ralrobex.spaceplus.delegate.DelegateException;
import com.ralrobex.spaceplus.delegate.DelegateModule;

/**
 * Delegate module of the notify box, registered under "com.ralrobex.spaceplus.module.notifybox".
 * No caller sends it an op, so every op is refused.
 */
public class NotifyBoxModule implements DelegateModule {

	@Override
	public void startModule(int action, Bundle data, Context context) throws DelegateException {
		// The action appears only in the message; no screen is ever opened.
		throw new DelegateException("notifybox has no page for op " + action);
	}

	@Override
	public Bundle invoke(int action, Bundle args) throws DelegateException {
		throw new DelegateException("notifybox has no op " + action);
	}
}
