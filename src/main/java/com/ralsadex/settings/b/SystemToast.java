/*
 * Adapts the platform Toast to the chainable Toaster interface. The constructor creates one short
 * toast with empty text, and make fills in the text and duration and centers it before returning
 * it. show and cancel then act on that same toast.
 */
package com.ralsadex.settings.b;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class SystemToast implements Toaster {
    public static Toaster make(Context context, String text, long duration) {
        return new SystemToast(context).setText(text).setDuration(duration).setGravity(Gravity.CENTER, 0, 0);
    }

    private Context context;
    private Toast toast;

    public SystemToast(Context context) {
        this.context = context;
        this.toast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);
    }

    @Override
    public Toaster setGravity(int gravity, int xOffset, int yOffset) {
        this.toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    @Override
    public Toaster setDuration(long duration) {
        // Narrowed to int for the platform toast; ToastFactory passes Toast length constants
        // through here.
        this.toast.setDuration((int) duration);
        return this;
    }

    public Toaster setText(final String text) {
        this.toast.setText(text);
        return this;
    }

    @Override
    public void show() {
        if (null != this.toast) {
            this.toast.show();
        }
    }

    @Override
    public void cancel() {
        if (null != this.toast) {
            this.toast.cancel();
        }
    }
}
