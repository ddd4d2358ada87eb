/*
 * Keeps a tool's type and resource ids fixed, and resolves the title and icon through the
 * application context on every call. isOn chooses between the on and off icons. Listeners sit in a
 * copy-on-write list that holds each one at most once.
 */
package com.ralrobex.spaceplus.notify.quick.item.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One tool of the quick notification bar: its type code, title and icon. The flashlight shows its
 * "on" or "off" icon from the stored torch state; the other tools always show "on".
 */
public class QuickNotifyItem {

    /**
     * Watches an item; the bar keeps one on every item it shows.
     */
    public interface QuickNotifyItemListener {
    }

    /**
     * These codes are the ids saved in the check list and parsed by QuickNotifyData; the numbers
     * have gaps, so they are not indexes.
     */
    public static final int TYPE_APP = 100;
    public static final int TYPE_BOOST = 101;
    public static final int TYPE_FLASHLIGHT = 103;
    public static final int TYPE_WIFI = 106;
    public static final int TYPE_MOBILE_DATA = 107;
    public static final int TYPE_CAMERA = 108;
    public static final int TYPE_JUNK = 112;
    public static final int TYPE_SCREENSHOT = 115;
    public static final int TYPE_CLOCK = 117;
    public static final int TYPE_FILE_MANAGER = 120;
    public static final int TYPE_BROWSER = 121;
    public static final int TYPE_BLUETOOTH = 122;
    public static final int TYPE_SETTINGS = 125;

    /**
     * Public and writable from outside; nothing in this class reads it.
     */
    public boolean showPoint;

    private final int type;
    private final int titleRes;
    private final int iconOnRes;
    private final int iconOffRes;
    /**
     * Copy-on-write lets listeners be added or removed while another thread goes through the list;
     * nothing in this class goes through it.
     */
    private final CopyOnWriteArrayList<QuickNotifyItemListener> listeners = new CopyOnWriteArrayList<>();

    public QuickNotifyItem(int type, int titleRes, int iconOnRes, int iconOffRes) {
        this.type = type;
        this.titleRes = titleRes;
        this.iconOnRes = iconOnRes;
        this.iconOffRes = iconOffRes;
    }

    public int getType() {
        return type;
    }

    public CharSequence getTitle() {
        return SpaceApplication.getContext().getText(titleRes);
    }

    public Bitmap getIcon() {
        Context context = SpaceApplication.getContext();
        Drawable drawable = context.getResources().getDrawable(isOn() ? iconOnRes : iconOffRes);
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is returned as is, without copying.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1; Math.max(1, …) makes that a 1×1 bitmap,
        // since createBitmap rejects sizes below 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The torch state for the flashlight (as FlashLightActivity stores it); true for the others.
     */
    public boolean isOn() {
        if (type == TYPE_FLASHLIGHT) {
            // The stored value is cast to Boolean; it defaults to false, so the flashlight shows
            // off until a state is stored.
            return (Boolean) FeatureSwitch.getValue("notify_tool_bar", "notify_flashlight_open", false, FeatureSwitch.TYPE_BOOLEAN);
        }
        return true;
    }

    public void addListener(QuickNotifyItemListener listener) {
        // addIfAbsent keeps a listener added twice to one entry.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(QuickNotifyItemListener listener) {
        listeners.remove(listener);
    }
}
