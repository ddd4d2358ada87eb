package com.ralsadex.settings.b;

import android.content.Context;
import android.os.Build;

public class ToastPolicy {
    /**
     * Returns whether compatibility policy has determined you need to use
     * custom toast.
     */
    public static boolean needsCustomToast(Context context) {
        // True only below API 19 (KITKAT); the context is not read.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }
}
