/*
 * Calls to other modules go through invoke, which turns a DelegateException into null, and each
 * getter then falls back to 0. The junk size is kept in two static fields and refreshed at most
 * once per QuickNotifyAlarm.INTERVAL under the class lock. getClickIntent maps a tool type to an
 * Intent and wraps it in a PendingIntent whose request code is that type.
 */
package com.ralrobex.spaceplus.notify.quick.bar;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;

import com.obdarel.filemanager.activity.FlashLightActivity;
import com.ralrobex.spaceplus.boost.BoostActivity;
import com.ralrobex.spaceplus.delegate.DelegateException;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;
import com.ralrobex.spaceplus.junk.JunkActivity;
import com.ralrobex.spaceplus.notify.quick.QuickNotifyBarActivity;
import com.ralrobex.spaceplus.notify.quick.item.model.QuickNotifyItem;
import com.ralrobex.spaceplus.notify.quick.task.QuickNotifyAlarm;

/**
 * What the quick bar's points and rows need from the other modules: the boost module's memory use
 * (op 0) and last boost time (op 3), the junk module's junk size (op 10000), and the screen each
 * row opens.
 */
public class QuickNotifyHelper {

    private static final String BOOST_MODULE = "com.ralrobex.spaceplus.module.boost";
    private static final String JUNK_MODULE = "com.ralrobex.spaceplus.module.junk";

    /** Memory in use, in percent; 0 when the boost module does not answer. */
    public static int getBoostValue() {
        Bundle result = invoke(BOOST_MODULE, 0, null);
        // getInt also gives 0 when the bundle has no "result" key.
        return result == null ? 0 : result.getInt("result");
    }

    public static long getLastBoostTime() {
        Bundle result = invoke(BOOST_MODULE, 3, null);
        return result == null ? 0L : result.getLong("result");
    }

    /**
     * junkSize and junkSizeTime are only touched inside the synchronized getJunkSize; a
     * junkSizeTime of 0 means the module was never asked.
     */
    private static long junkSize;
    private static long junkSizeTime;

    /**
     * Junk found by the junk module, in bytes; 0 when it does not answer. The module scans the
     * storage for this, so the size is asked at most once per bar refresh period (an hour) rather
     * than on every redraw.
     */
    public static synchronized long getJunkSize() {
        long now = System.currentTimeMillis();
        // For example, after a request at 10:00 a call at 10:59 returns the kept value, and one at
        // 11:00 asks again.
        if (junkSizeTime == 0 || now - junkSizeTime >= QuickNotifyAlarm.INTERVAL) {
            Bundle args = new Bundle();
            args.putInt("junkSizeType", 1);
            Bundle result = invoke(JUNK_MODULE, 10000, args);
            // A failed call stores 0 and still sets junkSizeTime, so the 0 is kept for a full
            // interval too.
            junkSize = result == null ? 0L : result.getLong("junkSize");
            junkSizeTime = now;
        }
        return junkSize;
    }

    /** The boost-again point reads the same memory use and boost time as the boost point. */
    public static long getBoostAgainValue() {
        // Returns the same int as getBoostValue, widened to long.
        return getBoostValue();
    }

    public static long getLastBoostAgainTime() {
        return getLastBoostTime();
    }

    private static Bundle invoke(String module, int op, Bundle args) {
        try {
            return ModuleDelegate.getInstance().invoke(module, op, args);
        } catch (DelegateException e) {
            return null;
        }
    }

    /**
     * Opens the row's screen: the app for the app and file-manager rows, the junk, boost,
     * flashlight and bar-settings screens, or the system screen of the tool.
     */
    public static PendingIntent getClickIntent(Context context, QuickNotifyItem item) {
        Intent intent;
        switch (item.getType()) {
            case QuickNotifyItem.TYPE_JUNK:
                intent = new Intent(context, JunkActivity.class);
                break;
            case QuickNotifyItem.TYPE_BOOST:
                intent = new Intent(context, BoostActivity.class);
                break;
            case QuickNotifyItem.TYPE_FLASHLIGHT:
                intent = new Intent(context, FlashLightActivity.class);
                break;
            case QuickNotifyItem.TYPE_SETTINGS:
                intent = new Intent(context, QuickNotifyBarActivity.class);
                break;
            case QuickNotifyItem.TYPE_WIFI:
                intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                break;
            case QuickNotifyItem.TYPE_BLUETOOTH:
                intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                break;
            case QuickNotifyItem.TYPE_MOBILE_DATA:
                intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                break;
            case QuickNotifyItem.TYPE_CAMERA:
                intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                break;
            case QuickNotifyItem.TYPE_CLOCK:
                intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                break;
            case QuickNotifyItem.TYPE_SCREENSHOT:
                // Apps cannot take a screenshot for the user; this shows the pictures they land in.
                intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                break;
            case QuickNotifyItem.TYPE_BROWSER:
                // The system picks the user's default browser through the selector intent.
                intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                break;
            default:
                // Covers TYPE_APP, TYPE_FILE_MANAGER and any unknown type.
                // getLaunchIntentForPackage can return null, so a plain MAIN intent limited to
                // this package is the fallback.
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
                }
                break;
        }
        // NEW_TASK is needed because the activity starts from a PendingIntent outside any
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23; newer Android versions require an explicit mutability
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code keeps tools with equal intents apart: the app and file-manager rows
        // build the same launch intent, and without distinct codes FLAG_UPDATE_CURRENT would make
        // them share one PendingIntent.
        return PendingIntent.getActivity(context, item.getType(), intent, flags);
    }
}
