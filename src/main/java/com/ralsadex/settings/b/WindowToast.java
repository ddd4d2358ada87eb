/*
 * Draws toasts by adding a view straight to the WindowManager, one toast at a time. show puts the
 * toast in a static queue and, when no loop is running, starts showNext on the static handler.
 * showNext adds the view of the toast at the head, then after that toast's duration posts its
 * hide, which removes the view and polls the queue, and another showNext. When the queue is empty
 * the loop stops.
 */
package com.ralsadex.settings.b;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class WindowToast implements Toaster {
    public static Toaster make(Context context, String text, long duration) {
        return new WindowToast(context).setText(text).setDuration(duration).setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Bound to the Looper of the thread that first initializes this class, so that thread must
     * have one; every view add and removal runs there.
     */
    private static Handler handler = new Handler();

    private static BlockingQueue<WindowToast> pendingQueue = new LinkedBlockingDeque<>();
    /**
     * Acts as a running flag: 1 from the start of a loop until showNext finds the queue empty,
     * otherwise 0.
     */
    private static AtomicInteger showCount = new AtomicInteger(0);

    private View view;
    private Context context;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private long duration;

    private final Runnable showViewRunnable = new Runnable() {
        @Override
        public void run() {
            addView();
        }
    };
    private final Runnable hideViewRunnable = new Runnable() {
        @Override
        public void run() {
            removeView();
        }
    };

    private static final Runnable showNextRunnable = new Runnable() {
        @Override
        public void run() {
            WindowToast.showNext();
        }
    };

    public WindowToast(Context context) {
        this.context = context;

        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.windowAnimations = android.R.style.Animation_Toast;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        this.layoutParams.setTitle("Toast");
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        this.layoutParams.gravity = Gravity.CENTER;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Toaster setGravity(int gravity, int xOffset, int yOffset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Turns relative START and END into LEFT or RIGHT for the current layout direction,
            // e.g. START in a right-to-left layout becomes RIGHT.
            gravity = Gravity.getAbsoluteGravity(gravity, context.getResources().getConfiguration().getLayoutDirection());
        }

        this.layoutParams.gravity = gravity;
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            this.layoutParams.horizontalWeight = 1.0f;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            this.layoutParams.verticalWeight = 1.0f;
        }
        this.layoutParams.y = yOffset;
        this.layoutParams.x = xOffset;

        return this;
    }

    @Override
    public Toaster setDuration(long duration) {
        if (duration < 0) {
            this.duration = 0;
        }

        // Compat Android Toast
        if (duration == Toast.LENGTH_SHORT) {
            // Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1; they become 2000 and 3500 ms, and any
            // other value is kept as milliseconds, so setDuration(5000) holds the toast for 5 s.
            this.duration = 2000;
        } else if (duration == Toast.LENGTH_LONG) {
            this.duration = 3500;
        } else {
            this.duration = duration;
        }

        return this;
    }

    public Toaster setView(final View view) {
        this.view = view;
        return this;
    }

    public Toaster setText(String text) {
        // Borrows the platform toast's default layout and writes the text into its message view.
        // When getView returns null no view is set, so addView draws nothing while the toast still
        // takes its full turn in the queue.
        Toast toast = Toast.makeText(this.context, text, Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (null != view) {
            TextView textView = (TextView) view.findViewById(android.R.id.message);
            textView.setText(text);
            setView(view);
        }

        return this;
    }

    @Override
    public void show() {
        // The deque is unbounded, so offer succeeds; showing the same instance twice queues it
        // twice.
        if (pendingQueue.offer(this)) {
            if (showCount.get() == 0) {
                showCount.incrementAndGet();
                handler.post(showNextRunnable);
            }
        }
    }

    @Override
    public void cancel() {
        // Only the toast at the head of the queue can be cancelled; a toast still waiting stays
        // queued and shows later.
        if (showCount.get() != 0 || !pendingQueue.isEmpty()) {
            if (this.equals(pendingQueue.peek())) {
                // Drops the pending showNext, hides this toast now and starts the next one at once
                // rather than when its duration ends.
                handler.removeCallbacks(showNextRunnable);
                handler.post(this.hideViewRunnable);
                handler.post(showNextRunnable);
            }
        }
    }

    private void addView() {
        if (null != this.view) {
            // A view that already has a parent is removed first, so the same view is never added
            // to the window manager twice.
            if (null != this.view.getParent()) {
                this.windowManager.removeView(this.view);
            }
            this.windowManager.addView(this.view, this.layoutParams);
        }
    }

    private void removeView() {
        if (null != this.view) {
            if (null != this.view.getParent()) {
                this.windowManager.removeView(this.view);
            }
            this.view = null;
        }
        // The head leaves the queue only here, drawn or not; a later hide of a toast that is no
        // longer the head leaves the queue alone.
        if (this == pendingQueue.peek()) {
            pendingQueue.poll();
        }
    }

    private static void showNext() {
        // Peeks without removing; removeView polls the head when its time is up.
        WindowToast windowToast = pendingQueue.peek();
        if (null == windowToast) {
            // With the queue empty the loop ends, so the next show starts a new one.
            showCount.decrementAndGet();
        } else {
            handler.post(windowToast.showViewRunnable);
            // The hide and the next showNext share the same delay and are posted in this order, so
            // the head is polled before showNext peeks again. E.g. A at 2000 ms and B at 3500 ms:
            // A shows at 0, B shows at 2000, B hides at 5500 and the loop stops.
            handler.postDelayed(windowToast.hideViewRunnable, windowToast.duration);
            handler.postDelayed(showNextRunnable, windowToast.duration);
        }
    }
}
