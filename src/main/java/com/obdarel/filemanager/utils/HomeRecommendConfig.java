/*
 * Holds the home recommendation cards' counters, limits, timestamps and one-time flags in the
 * private preference file named by RECOMMEND_SP. A single lazily created instance supplies that
 * file through getSharedPreference and reads and writes each key with the int, long, string and
 * boolean helpers inherited from BaseCardConfigManager. Several max getters return the
 * compile-time defaults below rather than a stored value. HomeAdConfig.notifyAdShown increments
 * the running total of home shows, and getIsTimeShowMainFragmentRecommend records its start time
 * the first time it is asked.
 */
package com.obdarel.filemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdarel.filemanager.FileManagerApplication;

/**
 * 此类用于记录首页推荐卡的云控参数的默认值
 * Read or update the card's parameters of the home page
 */
public class HomeRecommendConfig extends BaseCardConfigManager {
    /**
     * Name of the private preference file opened in getSharedPreference; it is separate from the
     * default preferences that HomeAdConfig uses.
     */
    public static final String RECOMMEND_SP = "recommend_card_sp";

    public static final String RECOMMEND_NOFIFY_SHOW_COUNT = "recommend_notify_show_count";
    public static final String RECOMMEND_NOFIFY_MAX_COUNT = "recommend_notify_max_count";

    public static final String RECOMMEND_ANTIVIRUS_SHOW_COUNT = "recommend_antivirus_show_count";
    public static final String RECOMMEND_ANTIVIRUS_MAX_COUNT = "recommend_antivirus_max_count";

    public static final String RECOMMEND_CURR_TOTAL_SHOW_COUNT = "recommend_curr_total_show_count";
    public static final String RECOMMEND_CURR_TOTAL_MAX_COUNT = "recommend_curr_total_max_count";

    public static final String RECOMMEND_START_TIME = "recommend_start_time";
    public static final String LAST_RECOMMEND_TIME = "last_recommend_time";
    private static final String APP_INSTALL_DATE = "app_install_date";

    // 通知栏推荐卡每天显示的最大值
    public static final int DEFAULT_NOTIFY_MAX_COUNT_ONEDAY = 2;
    // 病毒扫描推荐卡每天显示的最大值
    public static final int DEFAULT_ANTIVIRUS_MAX_COUNT_ONEDAY = 2;

    // 允许显示推荐卡所需的安装天数
    public static final int DEFAULT_ALLOW_INSTALL_OVER_DAYS = 0;

    // 首页推荐卡每天显示的最大值
    public static final int DEFAULT_MAX_CARD_COUNT_ONEDAY = 40;

    /**
     * Equals 86,400,000 ms. The product is computed in int, where it fits, then widened to long.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000; //一天的毫秒书

    // 初始为true, 这样FirstClickJunkClean才为true
    private static final String IS_ALREADY_CLICK_JUNKCLEAN = "is_already_click_junkclean";
    private static final String IS_FIRST_CLICK_JUNKCLEAN = "is_first_click_junkclean";

    // 初始为true, 这样isFirstInMainFragment 才为true
    private static final String IS_FIRST_IN_MAIN_FRAGMENT = "is_first_in_main_fragment";

    /**
     * Created on the first getInstance call and reused after that; the private constructor leaves
     * getInstance as the way to obtain it.
     */
    private static HomeRecommendConfig instance = null;

    private HomeRecommendConfig() {

    }

    public static HomeRecommendConfig getInstance() {
        if (instance == null) {
            instance = new HomeRecommendConfig();
        }
        return instance;
    }

    private SharedPreferences sharedPreference;

    /**
     * Opens the preference file in private mode on first use and caches it in the field, so later
     * calls return the same object.
     */
    @Override
    public SharedPreferences getSharedPreference() {
        if (sharedPreference == null) {
            sharedPreference = FileManagerApplication.getAppContext().getSharedPreferences(RECOMMEND_SP, Context.MODE_PRIVATE);
        }

        return sharedPreference;
    }


    /**
     * 通知栏推荐卡
     */
    public int getCurrNotifyCount() {
        // Notification-card shows counted so far, 0 when never written.
        return this.getIntValue(RECOMMEND_NOFIFY_SHOW_COUNT, 0);
    }

    public void setCurrNotifyCount(int currNotifyCount) {
        this.setIntValue(RECOMMEND_NOFIFY_SHOW_COUNT, currNotifyCount);
    }

    public void setMaxNotifyCount(int maxNotifyCount) {
        this.setIntValue(RECOMMEND_NOFIFY_MAX_COUNT, maxNotifyCount);
    }

    /**
     * 病毒扫描推荐卡
     */
    public int getCurrAntivirusCount() {
        return getIntValue(RECOMMEND_ANTIVIRUS_SHOW_COUNT, 0);
    }

    public void setCurrAntivirusCount(int currAntivirusCount) {
        this.setIntValue(RECOMMEND_ANTIVIRUS_SHOW_COUNT, currAntivirusCount);
    }

    /**
     * Returns the constant 2, not the value written by setMaxAntivirusCount.
     */
    public int getMaxAntivirusCount() {
        return DEFAULT_ANTIVIRUS_MAX_COUNT_ONEDAY;
    }

    public void setMaxAntivirusCount(int maxAntivirusCount) {
        this.setIntValue(RECOMMEND_ANTIVIRUS_MAX_COUNT, maxAntivirusCount);
    }

    /**
     * 当前所有首页推荐卡示的总和
     */
    public long getCurrHomeRecomTotalCount() {
        // Stored as a long; HomeAdConfig.notifyAdShown reads it and writes it back plus one.
        return getLongValue(RECOMMEND_CURR_TOTAL_SHOW_COUNT, 0L);
    }

    public void setCurrHomeRecomTotalCount(long totalRecomCount) {
        this.setLongValue(RECOMMEND_CURR_TOTAL_SHOW_COUNT, totalRecomCount);
    }


    /**
     * 首页推荐卡每天展示的最大值
     */
    public int getMaxHomeRecomTotalCount() {
        // Returns the constant 40, which HomeAdConfig compares with today's home-ad count;
        // setMaxHomeRecomTotalCount writes a separate key that this getter does not read.
        return DEFAULT_MAX_CARD_COUNT_ONEDAY;
    }

    public void setMaxHomeRecomTotalCount(int maxHomeRecomTotalCount) {
        this.setIntValue(RECOMMEND_CURR_TOTAL_MAX_COUNT, maxHomeRecomTotalCount);
    }

    /**
     * 到某个时候之前不允许显示推荐卡
     */
    public boolean getIsTimeShowMainFragmentRecommend(int days) {
        // This getter has a side effect. The first call finds no start time, stores the current
        // time and returns false; later calls return true once days full days have passed. With
        // days = 2, it becomes true 172,800,000 ms after the stored start; with days = 0, every
        // call after the first returns true.
        boolean IsShowMainFragmentRecommend = false;
        long startTime = getRecommendStartTime();
        if (startTime != 0L) {
            // days * ONE_DAY is long arithmetic because ONE_DAY is a long, so large day counts do
            // not overflow int.
            IsShowMainFragmentRecommend = (System.currentTimeMillis() - startTime
                    >= days * ONE_DAY) ? true : false;

        }
        if (startTime == 0L) {               //开始的时间没有设置，则设置个
            setRecommendStartTime(System.currentTimeMillis());
        }
        return IsShowMainFragmentRecommend;
    }

    public long getRecommendStartTime() {
        return getLongValue(RECOMMEND_START_TIME, 0L);
    }

    public void setRecommendStartTime(long time) {
        setLongValue(RECOMMEND_START_TIME, time);
    }

    public String getRecommendLastDate() {
        return getStringValue(LAST_RECOMMEND_TIME, "");
    }

    /**
     * Stores whatever string the caller passes; this class never parses it.
     */
    public void setRecommendLastDate(String time) {
        setStringValue(LAST_RECOMMEND_TIME, time);
    }

    /**
     * 安装天数，此处记录安装时间
     */
    public void setInstallDate(long date) {
        // Stores the install time in whatever unit the caller uses; getInstallDate returns it
        // unchanged.
        setLongValue(APP_INSTALL_DATE, date);
    }

    /**
     * 安装天数，此处读取安装时间
     */
    public Long getInstallDate() {
        // Boxed Long; 0 means no install time has been recorded.
        return getLongValue(APP_INSTALL_DATE, 0L);
    }

    /**
     * 安装天数
     */
    public int getRecomInstallMaxDay() {
        return DEFAULT_ALLOW_INSTALL_OVER_DAYS;
    }

    public boolean getIsAlreadyClickJunkclean() {
        // Defaults to false until a caller stores true.
        return getBooleanValue(IS_ALREADY_CLICK_JUNKCLEAN, false);
    }

    public void setIsAlreadyClickJunkclean(boolean click) {
        setBooleanValue(IS_ALREADY_CLICK_JUNKCLEAN, click);
    }

    public boolean getIsFirstClickJunkclean() {
        // Defaults to true until setIsFirstClickJunkclean(false) is stored, so the first read on a
        // fresh install reports a first click.
        return getBooleanValue(IS_FIRST_CLICK_JUNKCLEAN, true);
    }

    public void setIsFirstClickJunkclean(boolean click) {
        setBooleanValue(IS_FIRST_CLICK_JUNKCLEAN, click);
    }

    public boolean getIsFirstInMainFragment() {
        // Defaults to true until a caller stores false.
        return getBooleanValue(IS_FIRST_IN_MAIN_FRAGMENT, true);
    }

    public void setIsFirstInMainFragment(boolean first) {
        setBooleanValue(IS_FIRST_IN_MAIN_FRAGMENT, first);
    }

}
