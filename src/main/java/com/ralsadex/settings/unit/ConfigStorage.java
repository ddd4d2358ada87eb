/*
 * Stores string settings in the SharedPreferences file named "config" and reads device details:
 * model, SDK level, screen size and app version name. DeviceInfo collects those details into its
 * map. CountryHelper uses putValue and getValue to keep the country code between calls when
 * telephony is unavailable.
 */
package com.ralsadex.settings.unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ralsadex.settings.c.DeviceInfo;

class ConfigStorage {
    private Context appContext;
    private SharedPreferences prefs;

    /**
     * The store on the application context; every instance reads the same "config" file.
     */
    public static ConfigStorage getInstance(Context context) {
        return new ConfigStorage(context.getApplicationContext());
    }

    public ConfigStorage(Context context) {
        appContext = context;
        prefs = context.getSharedPreferences("config", Context.MODE_APPEND);
    }

    public String getModel() {
        return DeviceInfo.getModel();
    }

    public String getOsVersionCode() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Screen size in pixels as "width*height".
     */
    public String getScreenSize() {
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        // For example, a 1080 by 1920 pixel display gives "1080*1920".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public String getVersionName() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure yields "" rather than an exception.
            return "";
        }
    }

    /**
     * 保存配置
     */
    public void putValue(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes before returning, so a getValue that follows sees the value; its boolean
        // result is ignored.
        editor.commit();
    }

    /**
     * 读取配置
     */
    public String getValue(String key) {
        // A key that was never stored reads as "" rather than null.
        return prefs.getString(key, "");
    }
}
