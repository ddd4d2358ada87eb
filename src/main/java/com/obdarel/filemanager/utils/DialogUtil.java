/*
 * Shows a dialog only while its owning activity is still alive, and reports the outcome as a
 * boolean instead of throwing. When no Activity is found behind the dialog's context, show() is
 * tried anyway.
 */
package com.obdarel.filemanager.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Shows dialogs only where they can be shown: a dialog of a finishing or destroyed activity is
 * left alone instead of throwing.
 */
public class DialogUtil {

    /** Shows the dialog and returns whether it is now showing. */
    public static boolean showWithState(Dialog dialog) {
        if (dialog == null) {
            return false;
        }
        Context context = dialog.getContext();
        // A dialog's context is often a theme wrapper around the activity. The loop strips
        // ContextWrapper layers until it reaches an Activity or a context that is not a wrapper.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return false;
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return dialog.isShowing();
    }
}
