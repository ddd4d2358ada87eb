/*
 * Static getters for the device and app values a config request sends. The model and device names
 * come from Build, package and version from PackageManager, plus the locale country and SDK level.
 * Nothing is cached; each call reads afresh.
 */
package com.obdarel.filemanager.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralrobex.spaceplus.app.SpaceApplication;

/**
 * Device and app facts that the config server requests carry.
 */
public class CommonUtil {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getPkgName() {
        return SpaceApplication.getContext().getPackageName();
    }

    /** This app's version code, 0 when it cannot be read. */
    public static int getVersionCode() {
        Context context = SpaceApplication.getContext();
        try {
            // Looking up the app's own package still has to handle the checked
            // NameNotFoundException; 0 is returned in that case.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** This app's version name, "" when it cannot be read. */
    public static String getVersionName() {
        Context context = SpaceApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The country of the device's locale, for example "US" ("" when the locale has none). */
    public static String getCountry(Context context) {
        // Reads the primary locale through the deprecated Configuration.locale field.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /** The Android API level, as text. */
    public static String getOsVersionCode(Context context) {
        // context is not read; the value comes from Build alone, for example "30" on API level 30.
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
