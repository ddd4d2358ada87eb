/*
 * Holds no state of its own. startModule opens QuickNotifyBarActivity whatever the action. invoke
 * asks QuickNotifyBarActivity.isQuickNotifyOpen for the answer to its single op.
 */
package quicknotify.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrobex.spaceplus.delegate.DelegateException;
import com.ralrobex.spaceplus.delegate.DelegateModule;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;
import com.ralrobex.spaceplus.notify.quick.QuickNotifyBarActivity;

/**
 * The quick-tools bar as a module ("com.ralrobex.spaceplus.module.quicknotifybar"): its start
 * opens the bar's settings screen, and op 0 answers whether the bar is switched on ("result").
 */
public class QuickNotifyBarModule implements DelegateModule {

    public static final int OP_IS_OPEN = 0;

    @Override
    public void startModule(int action, Bundle data, Context context) throws DelegateException {
        Intent intent = new Intent(context, QuickNotifyBarActivity.class);
        // The Bundle is copied onto the intent as extras and is also passed to startScreen. A null
        // Bundle opens the screen with no extras.
        if (data != null) {
            intent.putExtras(data);
        }
        ModuleDelegate.startScreen(context, intent, data);
    }

    @Override
    public Bundle invoke(int action, Bundle args) throws DelegateException {
        // Only op 0 exists; any other op throws DelegateException with the op in the message.
        if (action != OP_IS_OPEN) {
            throw new DelegateException("quicknotifybar: unknown op " + action);
        }
        Bundle result = new Bundle();
        // The answer is a boolean under "result", so callers read it with getBoolean.
        result.putBoolean("result", QuickNotifyBarActivity.isQuickNotifyOpen());
        return result;
    }
}
