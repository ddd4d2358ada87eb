/*
 * Keeps one toast on screen at a time: each show cancels the previous toast, then builds and shows
 * a new one through ToastFactory.
 */
package com.ralsadex.settings.c;

import android.content.Context;

import com.ralsadex.settings.b.Toaster;
import com.ralsadex.settings.b.ToastFactory;

public class ToastManager {
    public static Toaster current;

    public static void show(Context context, String string, int length) {
        if (null != current) {
            current.cancel();
        }
        current = ToastFactory.make(context, string, length);
        current.show();
    }
}
