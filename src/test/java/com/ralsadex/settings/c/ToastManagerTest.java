/*
 * Checks that ToastManager.show ends in a visible toast: once the main looper is idle, ShadowToast
 * holds the text that was passed in.
 */
package com.ralsadex.settings.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastManagerTest {

    // The real path: ToastManager -> ToastFactory, which picks the system toast on API >= 19.
    @Test
    public void showDisplaysToastThroughFactory() {
        Context ctx = RuntimeEnvironment.getApplication();
        ToastManager.show(ctx, "saved", 0);
        // The assertion comes after idle, so any work that show posts to the main looper has run
        // by then.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }
}
