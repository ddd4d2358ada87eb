/*
 * Chooses between a window-based toast and a platform toast, then forwards every Toaster call to
 * the chosen one. The choice is made once per process from ToastPolicy and cached in compatMode.
 * setGravity and setDuration return the delegate, so any further chained calls skip this wrapper.
 */
package com.ralsadex.settings.b;

import android.content.Context;

public class ToastFactory implements Toaster {
    public static Toaster make(Context context, String text, int duration) {
        return new ToastFactory(context, text, duration);
    }

    /**
     * -1 means not yet decided, 1 selects WindowToast and 0 selects SystemToast.
     */
    private static int compatMode = -1;

    private Toaster delegate;

    ToastFactory(Context context, String text, int duration) {
        if (compatMode == -1) {
            compatMode = needsCustomToast(context) ? 1 : 0;
        }

        if (compatMode == 1) {
            delegate = WindowToast.make(context, text, duration);
        } else {
            delegate = SystemToast.make(context, text, duration);
        }
    }

    @Override
    public Toaster setGravity(int gravity, int xOffset, int yOffset) {
        return this.delegate.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public Toaster setDuration(long duration) {
        return this.delegate.setDuration(duration);
    }

    @Override
    public void show() {
        this.delegate.show();
    }

    @Override
    public void cancel() {
        this.delegate.cancel();
    }

    public static boolean needsCustomToast(Context context) {
        return ToastPolicy.needsCustomToast(context);
    }

}
