/*
 * Shows a caller-supplied view in a PopupWindow near an anchor view and picks offsets and enter
 * animations so that the popup fits on screen. The constructor fixes the popup's size, animation,
 * focus, background and elevation. Three show methods then place it in different ways: as a
 * drop-down with offsets, at absolute window coordinates that flip left or up when space runs
 * short, or relative to the bottom-end corner. Each show method does nothing while the popup is
 * already showing. Screen size comes from a DisplayUtil, which updateDisplay rebuilds for another
 * Activity, as setContent does after swapping the content.
 */
package com.obdarel.filemanager.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.utils.DisplayUtil;

public class PreviewPopup extends BasePopup {

    private PopupWindow popupWindow;
    private DisplayUtil displayUtil;
    /**
     * Requested width and height. Zero or a negative value, such as WRAP_CONTENT, skips the checks
     * that flip the popup's side.
     */
    private int popupWidth;
    private int popupHeight;
    Context context;
    Resources resources;

    public PreviewPopup(View view, int w, int h, Activity activity) {
        super(view, w, h, activity);
        resources = activity.getResources();
        context = activity;
        popupWidth = w;
        popupHeight = h;
        popupWindow = new PopupWindow(view, w, h);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.pop_menu_bg));
        // setElevation exists only from API 21, the first level above KITKAT_WATCH.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

        popupWindow.setElevation(resources.getDimension(R.dimen.floating_window_z));
        }

        displayUtil = new DisplayUtil(activity);
    }

    /**
     * Places the popup as a drop-down from the anchor's centre, shifted by xPos and yPos, and
     * moves it left when the space to the right is less than popupWidth.
     */
    public void showAtAnchor(View anchor, int xPos, int yPos) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            int[] anchorLoc = new int[2];
            anchor.getLocationOnScreen(anchorLoc);
            int anchorWidth = anchor.getWidth();
            int anchorHeight = anchor.getHeight();
            int anchorX = anchorLoc[0] + anchorWidth / 2;
            int anchorY = anchorLoc[1] + anchorHeight / 2;
            // This is the full screen width, so the right-hand test below subtracts the point's x
            // from it.
            int xFromLeft = displayUtil.getScreenWidth();
            // Space from the target point (anchor centre y minus yPos) down to the bottom of the
            // screen.
            int yFromTop = displayUtil.getScreenHeight() - (anchorY - yPos);
            int xOff;
            int yOff;
            if (popupWidth > 0) {
                // Drop-down offsets count from the anchor's left edge. Example: screen 1080,
                // anchor centre x 900, xPos 0, popupWidth 300 gives 180 < 300, so xOff =
                // anchorWidth/2 - 300 and the popup's right edge lands on the anchor's centre.
                xOff = xFromLeft - (anchorX - xPos) >= popupWidth ? anchorWidth / 2 - xPos : anchorWidth / 2 - popupWidth + xPos * 2;
            } else {
                xOff = anchorWidth / 2 - xPos;
            }

            if (popupHeight > 0) {
                // With enough room below, -anchorHeight/2 - yPos puts the popup's top at the
                // anchor centre minus yPos. Otherwise the offset becomes -anchorHeight/2 + 2*yPos.
                yOff = yFromTop >= popupHeight ? -anchorHeight / 2 - yPos : -anchorHeight / 2 + yPos * 2;
            } else {
                yOff = -anchorHeight / 2 - yPos;
            }

            popupWindow.showAsDropDown(anchor, xOff, yOff);
        }
    }

    /**
     * Places the popup at absolute window coordinates near the anchor's centre shifted by the
     * deltas. It opens to the right and down when there is room, and otherwise to the left and/or
     * up, with a matching animation.
     */
    public void showAtLocation(View anchor, int deltaX, int deltaY) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            // Reread from the window, because an earlier call may have lowered the height with
            // setHeight.
            popupHeight = popupWindow.getHeight();
            popupWindow.getMaxAvailableHeight(anchor);
            int[] anchorLoc = new int[2];
            // Window-relative coordinates, to match showAtLocation with NO_GRAVITY.
            anchor.getLocationInWindow(anchorLoc);
            int anchorWidth = anchor.getWidth();
            int anchorHeight = anchor.getHeight();
            int xFromLeft = displayUtil.getScreenWidth();
            int yFromTop = displayUtil.getScreenHeight();
            int anchorX = anchorLoc[0] + anchorWidth / 2;
            int anchorY = anchorLoc[1] + anchorHeight / 2;
            // An anchor that extends past the screen bottom is centred on its visible part: top
            // 1800, height 400, screen 2000 gives 1800 + 100 = 1900 instead of 2000.
            if (anchorHeight + anchorLoc[1] > yFromTop) {
                anchorY = anchorLoc[1] + (yFromTop - anchorLoc[1]) / 2;
            }
            anchorX -= deltaX;
            anchorY -= deltaY;
            int intervalX = xFromLeft - anchorX;
            int intervalY = yFromTop - anchorY;
            boolean isLeft = false;
            // realHeight is the screen height less a margin of 2 in scaled-density pixels.
            int marginHeight = (int) (2 * displayUtil.getScreenScaledDensity());
            int realHeight = yFromTop - marginHeight;
            if (popupWidth > 0) {
                // isLeft means the popup's left edge sits at the point and it extends right.
                // Otherwise it is moved left by popupWidth, with 2*deltaX added back.
                if (intervalX >= popupWidth) {
                    isLeft = true;
                } else {
                    anchorX = anchorX - popupWidth + deltaX * 2;
                    isLeft = false;
                }
            }
            // Shrinks the window itself, so an oversized popup fits within realHeight.
            if (popupHeight > realHeight) {
                popupHeight = realHeight;
                popupWindow.setHeight(popupHeight);
            }
            if (popupHeight > 0) {
                if (intervalY >= popupHeight) {
                    // The animation style stays on the window, so in the right-aligned,
                    // open-downward case the style from the constructor or from an earlier call
                    // remains.
                    if (isLeft) {
                        popupWindow.setAnimationStyle(R.style.AnimationPreviewLeft);
                    }
                } else {

                    if (isLeft) {
                        popupWindow.setAnimationStyle(R.style.AnimationPreviewLefUp);
                    } else {
                        popupWindow.setAnimationStyle(R.style.AnimationPreviewUp);
                    }
                    // Opens upward: y moves up by the height and is then clamped so the bottom
                    // stays within realHeight.
                    anchorY = anchorY - popupHeight + deltaY * 2;

                    if (anchorY + popupHeight > realHeight) {
                        anchorY = realHeight - popupHeight;
                    }
                }
            }

            // Keeps the top edge on screen after the upward shift.
            if (anchorY < 0) {
            	anchorY = 0;
            }
            // Gravity.NO_GRAVITY makes anchorX and anchorY absolute window coordinates.
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorX, anchorY);
        }
    }

    /**
     * Runs the same side, height and animation logic as showAtLocation, but the final position
     * comes only from the deltas measured from the bottom-end corner.
     */
    public void showAtCorner(View anchor, int deltaX, int deltaY) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupHeight = popupWindow.getHeight();
            popupWindow.getMaxAvailableHeight(anchor);
            int[] anchorLoc = new int[2];
            anchor.getLocationInWindow(anchorLoc);
            int anchorWidth = anchor.getWidth();
            int anchorHeight = anchor.getHeight();
            int xFromLeft = displayUtil.getScreenWidth();
            int yFromTop = displayUtil.getScreenHeight();
            int anchorX = anchorLoc[0] + anchorWidth / 2;
            int anchorY = anchorLoc[1] + anchorHeight / 2;
            if (anchorHeight + anchorLoc[1] > yFromTop) {
                anchorY = anchorLoc[1] + (yFromTop - anchorLoc[1]) / 2;
            }
            anchorX -= deltaX;
            anchorY -= deltaY;
            int intervalX = xFromLeft - anchorX;
            int intervalY = yFromTop - anchorY;
            boolean isLeft = false;
            int marginHeight = (int) (2 * displayUtil.getScreenScaledDensity());
            int realHeight = yFromTop - marginHeight;
            if (popupWidth > 0) {
                if (intervalX >= popupWidth) {
                    isLeft = true;
                } else {
                    anchorX = anchorX - popupWidth + deltaX * 2;
                    isLeft = false;
                }
            }
            if (popupHeight > realHeight) {
                popupHeight = realHeight;
                popupWindow.setHeight(popupHeight);
            }
            if (popupHeight > 0) {
                if (intervalY >= popupHeight) {
                    if (isLeft) {
                        popupWindow.setAnimationStyle(R.style.AnimationPreviewLeft);
                    }
                } else {

                    if (isLeft) {
                        popupWindow.setAnimationStyle(R.style.AnimationPreviewLefUp);
                    } else {
                        popupWindow.setAnimationStyle(R.style.AnimationPreviewUp);
                    }
                    anchorY = anchorY - popupHeight + deltaY * 2;

                    if (anchorY + popupHeight > realHeight) {
                        anchorY = realHeight - popupHeight;
                    }
                }
            }
            // The computed anchorX and anchorY are set aside here; they only affected the
            // animation style and the height clamp.
            anchorX = deltaX;
            int verticalOffset = deltaY;
            boolean isExist = DisplayUtil.checkDeviceHasNavigationBar(context);
            int navHeight = DisplayUtil.getNavigationBarHeight(context);
            // On devices that report a navigation bar, the popup is raised by the bar's height so
            // it sits above the bar.
            if (isExist) {
            	verticalOffset = deltaY + navHeight;
            }
            
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.END, anchorX, verticalOffset);
        }
    }

    /**
     * A new DisplayUtil makes later placement use this activity's screen metrics; update() then
     * reapplies the window's current state.
     */
    public void updateDisplay(Activity activity) {
        if (popupWindow != null) {
            displayUtil = new DisplayUtil(activity);
            popupWindow.update();
        }
    }

    public void setContent(View view, Activity activity) {
        if (popupWindow != null) {
            popupWindow.setContentView(view);
            updateDisplay(activity);
        }
    }

    /**
     * Only a showing popup is dismissed, so repeated calls are harmless.
     */
    @Override
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }
}
