/*
 * Keeps recommendation-card counters and a start timestamp in a private SharedPreferences file
 * named by RECOMMEND_SP, through one lazily created shared instance. Counters are read and written
 * with the base class's getLongValue and setLongValue, while this class supplies the preferences
 * file through getSharedPreference; missing counters read as 0.
 */
package com.obdarel.filemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdarel.filemanager.FileManagerApplication;

public class RecommendConfig extends BaseParamConfigManager {
    /**
     * SP key
     */
    public static final String RECOMMEND_SP = "recommend_card_sp";

    /**
     * 86,400,000 ms; the product fits in an int before it is widened to long.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;

    public static final String RECOMMEND_START_TIME = "recommend_start_time";

    public static final String LAST_RECOMMEND_TIME = "last_recommend_time";

    public static final String RECOMMEND_NOFIFY_COUNT = "recommend_notify_count";

    public static final String RECOMMEND_ANTIVIRUS_COUNT = "recommend_antivirus_count";

    public static final String RECOMMEND_CURR_TOTAL_COUNT = "recommend_curr_total_count";

    private static RecommendConfig instance = null;

    private SharedPreferences sharedPreference = null;

    private RecommendConfig() {

    }

    public static RecommendConfig getInstance() {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (RecommendConfig.class) {
                if (instance == null) {
                    instance = new RecommendConfig();
                }

            }
        }
        return instance;
    }

    @Override
    public SharedPreferences getSharedPreference() {
        // Opened on first use and reused by later calls.
        if (sharedPreference == null) {
            sharedPreference = FileManagerApplication.getAppContext()
                    .getSharedPreferences(RECOMMEND_SP, Context.MODE_PRIVATE);
        }
        return sharedPreference;
    }

    public long getCurrNotifyCount() {
        return getLongValue(RECOMMEND_NOFIFY_COUNT, 0l);
    }

    public void setCurrNotifyCount(long currCount) {
        setLongValue(RECOMMEND_NOFIFY_COUNT, currCount);
    }

    public long getCurrAntivirusCount() {
        return getLongValue(RECOMMEND_ANTIVIRUS_COUNT, 0l);
    }

    public void setCurrAntivirusCount(long currCount) {
        setLongValue(RECOMMEND_ANTIVIRUS_COUNT, currCount);
    }

    public long getCurrHomeRecomTotalCount() {
        return getLongValue(RECOMMEND_CURR_TOTAL_COUNT, 0l);
    }

    public void setCurrHomeRecomTotalCount(long currCount) {
        setLongValue(RECOMMEND_CURR_TOTAL_COUNT, currCount);
    }

    public boolean getIsTimeShowMainFragmentRecommend(int days) {
        // The first call, finding no stored start time (0), records now and returns false. Later
        // calls return true once the given days have passed: days = 3 needs 3 × 86,400,000 =
        // 259,200,000 ms since the stored start, and days * ONE_DAY is computed in long.
        boolean showed = false;
        long startTime = getRecommendStartTime();
        if (startTime != 0) {
            if (System.currentTimeMillis() - startTime >= days * ONE_DAY) {
                showed = true;
            }
        } else {
            setRecommendStartTime(System.currentTimeMillis());
        }
        return showed;
    }

    public long getRecommendStartTime() {
        return getLongValue(RECOMMEND_START_TIME, 0L);
    }

    public void setRecommendStartTime(long time) {
        setLongValue(RECOMMEND_START_TIME, time);
    }

    public void resetSPByDay() {
        // 次日以后需要刷新的值
    }
}
