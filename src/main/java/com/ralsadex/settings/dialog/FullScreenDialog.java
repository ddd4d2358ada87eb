/*
 * Base class for dialogs that fill the screen. onCreate inflates the subclass layout, widens the
 * window, lets the subclass bind its views, and then marks every view under the content root
 * clickable. A touch listener on the content root handles cancel-on-outside. Because the child
 * views are clickable, only touches that none of them consume reach that listener, which dismisses
 * the dialog when the flag is set.
 */
package com.ralsadex.settings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralsadex.settings.R;

public abstract class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        super(context, R.style.FullScreen_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: the layout must be set before initWindow looks up
        // android.R.id.content and before subclasses call findViewById in initViews.
        setContentView(getLayoutId());
        initWindow();
        initViews();

        View contentView = this.findViewById(android.R.id.content);
        // This runs after initViews so that views the subclass created or changed are covered too.
        setClickableRecursive(contentView);
    }

    private void setClickableRecursive(View view) {
        view.setClickable(true);

        // Nested groups are handled by the recursive call, and plain child views are marked
        // clickable directly.
        if (view instanceof ViewGroup) {
            int size = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < size; i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child instanceof ViewGroup) {
                    setClickableRecursive(child);
                }
                child.setClickable(true);
            }
        }
    }

    /**
     * Copy of the flag passed to setCanceledOnTouchOutside; the content view's touch listener
     * reads it.
     */
    private boolean cancelOnTouchOutside = false;

    private void initWindow() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        decorView.setBackgroundColor(Color.TRANSPARENT);

        View contentView = findViewById(android.R.id.content);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (cancelOnTouchOutside) {
                    dismiss();
                }
                // Returning true consumes the touch whether or not the dialog is dismissed.
                return true;
            }
        });

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams != null) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // Sets the window's layout size to the full display size in pixels.
            layoutParams.width = metrics.widthPixels;
            layoutParams.height = metrics.heightPixels;
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        this.cancelOnTouchOutside = cancel;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();
}
