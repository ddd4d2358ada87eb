/*
 * An abstract long get/set pair over whatever SharedPreferences a subclass returns. Writes use
 * apply(), and a missing key yields def.
 */
package com.obdarel.filemanager.utils;

import android.content.SharedPreferences;

/**
 * Typed get/set over the preferences file a parameter config names.
 */
public abstract class BaseParamConfigManager {

    public abstract SharedPreferences getSharedPreference();

    public long getLongValue(String key, long def) {
        return getSharedPreference().getLong(key, def);
    }

    public void setLongValue(String key, long value) {
        getSharedPreference().edit().putLong(key, value).apply();
    }
}
