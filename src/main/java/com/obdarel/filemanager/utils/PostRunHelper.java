/*
 * Runs a task at once on the calling thread, or posts it to a shared main-looper Handler so it
 * runs after the messages already queued. Posting works from any thread.
 */
package com.obdarel.filemanager.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a piece of UI work now, or, while the view it needs is not there yet, on the main thread
 * once the work queued before it (the screen's setup) has run.
 */
public class PostRunHelper {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void run(boolean notReadyYet, Runnable r) {
        if (notReadyYet) {
            MAIN.post(r);
        } else {
            r.run();
        }
    }
}
