/*
 * Typed get/set helpers over one SharedPreferences file, resolved from the application context on
 * every call. Instances therefore hold no state, and a subclass may override getSharedPreference()
 * to switch files. Each setter commits with apply(): the new value is visible to following reads
 * at once, and the disk write happens in the background. Getters return def when the key is
 * absent.
 */
package com.obdarel.filemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrobex.spaceplus.app.SpaceApplication;

/**
 * Typed get/set over one preferences file for the home cards' settings. By default that is
 * the card file "recommend_card_sp", so configs that keep the default (AppInstallConfig) read
 * what HomeRecommendConfig writes there.
 */
public class BaseCardConfigManager {
    public static final String CARD_SP = "recommend_card_sp";

    public SharedPreferences getSharedPreference() {
        // Android caches the SharedPreferences object per file name, so repeated lookups here
        // reuse one instance.
        return SpaceApplication.getAppContext().getSharedPreferences(CARD_SP, Context.MODE_PRIVATE);
    }

    public int getIntValue(String key, int def) {
        // Reading a key that was stored with another type throws ClassCastException instead of
        // returning def.
        return getSharedPreference().getInt(key, def);
    }

    public void setIntValue(String key, int value) {
        getSharedPreference().edit().putInt(key, value).apply();
    }

    public long getLongValue(String key, long def) {
        return getSharedPreference().getLong(key, def);
    }

    public void setLongValue(String key, long value) {
        getSharedPreference().edit().putLong(key, value).apply();
    }

    public String getStringValue(String key, String def) {
        return getSharedPreference().getString(key, def);
    }

    public void setStringValue(String key, String value) {
        getSharedPreference().edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean def) {
        return getSharedPreference().getBoolean(key, def);
    }

    public void setBooleanValue(String key, boolean value) {
        getSharedPreference().edit().putBoolean(key, value).apply();
    }
}
