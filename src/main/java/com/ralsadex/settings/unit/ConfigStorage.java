package com.ralsadex.settings.unit;

import android.content.Context;
import android.content.SharedPreferences;

class ConfigStorage {
    private SharedPreferences prefs;

    public ConfigStorage(Context context) {
        prefs = context.getSharedPreferences("config", Context.MODE_APPEND);
    }

    /**
     * 保存配置
     */
    public void putValue(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored when putValue returns.
        editor.commit();
    }

    /**
     * 读取配置
     */
    public String getValue(String key) {
        // Missing keys read as an empty string.
        return prefs.getString(key, "");
    }
}
