/*
 * Tests the two toast kinds in this package. SystemToast goes through the platform Toast, which
 * ShadowToast captures, with centred gravity. WindowToast adds its own view to the WindowManager
 * on show and removes it once its duration has passed on the main looper. A WindowToast with no
 * view must not keep the next one from showing.
 */
package com.ralsadex.settings.b;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToastersTest {

    @Test
    public void systemToastShowsCenteredText() {
        // Duration 1 is passed straight to make; the shadow records the latest toast for the
        // checks below.
        SystemToast.make(RuntimeEnvironment.getApplication(), "hello", 1).show();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void windowToastAddsItsViewThenRemovesItAfterDuration() {
        Context ctx = RuntimeEnvironment.getApplication();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWm = Shadow.extract(wm);
        TextView view = new TextView(ctx);
        WindowToast toast = new WindowToast(ctx);
        toast.setView(view);
        toast.setDuration(0).setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // idle runs the pending main-looper work, and only after that is the view expected in the
        // WindowManager.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowWm.getViews().contains(view));
        // Advancing the looper clock by 2000 ms runs the removal scheduled for duration 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(shadowWm.getViews().contains(view));
    }

    @Test
    public void windowToastWithoutAViewDrawsNothingAndTheNextOneShows() {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl shadowWm = Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE));
        // the platform's toast gave no view to borrow
        new WindowToast(ctx).setDuration(0).setGravity(Gravity.CENTER, 0, 0).show();
        // The toast above drew nothing; this one must still appear within 2000 ms and be gone 2000
        // ms later, so an empty toast cannot hold up the queue.
        TextView view = new TextView(ctx);
        WindowToast next = new WindowToast(ctx);
        next.setView(view);
        next.setDuration(0).show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(shadowWm.getViews().contains(view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(shadowWm.getViews().contains(view));
    }
}
