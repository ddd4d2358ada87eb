/*
 * Sends the touches one parent view receives on to whichever of several registered TouchDelegates
 * claims the gesture. On ACTION_DOWN the delegates are tried in the order they were added, and the
 * first that returns true becomes the active one. MOVE events then go to that delegate, and UP or
 * CANCEL go to it once before it is released. Nothing is forwarded until setActive(true) has been
 * called.
 */
package com.obdarel.filemanager.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

public class ExpandedTouchDelegate extends TouchDelegate {
    private TouchDelegate activeDelegate;
    private final ArrayList<TouchDelegate> delegates = new ArrayList<>();
    private boolean active;
    /**
     * Empty Rect shared by every instance, passed only to satisfy the superclass constructor;
     * onTouchEvent never reads it.
     */
    private static final Rect bounds = new Rect();

    public ExpandedTouchDelegate(View view) {
        super(bounds, view);
    }

    public void addDelegate(TouchDelegate delegate) {
        delegates.add(delegate);
    }

    public void clearDelegates() {
        delegates.clear();
        // Releasing the active delegate here stops later MOVE or UP events from reaching a
        // delegate that is no longer in the list.
        activeDelegate = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        TouchDelegate delegate = null;

        // While inactive, delegate stays null, so every event returns false.
        if (active) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < delegates.size(); i++) {
                    TouchDelegate del = delegates.get(i);
                    if (del.onTouchEvent(ev)) {
                        activeDelegate = del;
                        return true;
                    }
                }
                // No delegate claimed the press, so delegate is null and false is returned.
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                delegate = activeDelegate;
                // UP or CANCEL ends the gesture, so the delegate is released before this last
                // event is forwarded to it.
                activeDelegate = null;
                break;
            case MotionEvent.ACTION_MOVE:
                delegate = activeDelegate;
                break;
            }
        }
        return delegate != null && delegate.onTouchEvent(ev);
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
