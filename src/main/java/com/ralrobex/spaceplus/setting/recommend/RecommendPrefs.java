/*
 * Keeps the app's first-run time in a private SharedPreferences file named "clean_recommend" under
 * key "10002", through a lazily created singleton. Reading the value records the current time the
 * first time it is found missing.
 */
package com.ralrobex.spaceplus.setting.recommend;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.main.prefs.BasePrefs;

public class RecommendPrefs extends BasePrefs {
    private SharedPreferences prefs;

    @Override
    public SharedPreferences getPreferences() {
        // Opened on first use through the application context and reused afterwards.
        if (prefs == null) {
            prefs = SpaceApplication.getContext().getSharedPreferences("clean_recommend", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private static RecommendPrefs instance = null;

    private RecommendPrefs() {
    }

    public static RecommendPrefs getInstance() {
        if (instance == null) {
            synchronized (RecommendPrefs.class) {
                if (instance == null) {
                    instance = new RecommendPrefs();
                }
            }
        }
        return instance;
    }

    public long getFirstRunTime() {
        // A stored 0 or an absent key both read as 0, so the current time is written and read
        // back; the first call returns about now, and later calls return that stored time.
        if (getLong("10002", 0L) == 0) {
            setFirstRunTime(System.currentTimeMillis());
        }
        return getLong("10002", 0L);
    }

    public void setFirstRunTime(long time) {
        putLong("10002", time);
    }
}
