/*
 * Keeps per-day counts of ad shows and answers whether another show is allowed today. Each count
 * is stored in the default shared preferences as one string: today's yyyyMMdd date, the separator,
 * then the count. Reading a value whose date prefix is not today gives 0, so counts reset daily
 * with no cleanup step, and the next write replaces the stale string. The no-argument methods
 * serve the home ad: they also require the install window to have passed and raise the running
 * total in HomeRecommendConfig. The key-based methods serve any preference key, each with its own
 * daily limit. neededAD only reads, and a show is counted only when notifyAdShown is called.
 */
package com.obdarel.filemanager.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.controller.SplashCardFeature;
import com.obdarel.filemanager.log.DebugConfig;
import com.obdarel.filemanager.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeAdConfig {

    /**
     * Preference key holding the home ad's date-and-count string.
     */
    private static final String HOME_AD_KEY = "home_main_ad_count";

    /**
     * Separates the date prefix from the count; today's date followed by "__3" means three shows
     * today.
     */
    private static final String COUNT_SEPARATOR = "__";

    /**
     * Keys for the key-based methods. The two bottom-ad keys have remotely switchable daily
     * limits, and the pictures dialog is limited to one show a day.
     */
    public static final String LISTFRAGMENT_BOTTOM_AD_KEY = "listfragment_bottom_ad_key_count";
    public static final String MAIN_BOTTOM_AD_KEY = "main_bottom_ad_key_count";
    public static final String LISTFRAGMENT_PICTURES_DIALOG = "listfragment_pictures_dialog";


    /**
     * Returns today's home-ad count. It returns 0 when nothing is stored, when the stored date is
     * not today, or when the value cannot be parsed.
     */
    private static int getOriginCount() {
        int originCount = 0;
        String origin = PreferenceManager.getDefaultSharedPreferences(FileManagerApplication
                .getInstance()).getString(HOME_AD_KEY, null);
        Logger.debug("filemanagertest_adsdk", "origin :" + origin);
        SimpleDateFormat simpleDateFormat;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault(Locale.Category.DISPLAY));
        } else {
            simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        }
        // Today's date in the same pattern used when writing, so a prefix comparison detects a day
        // change.
        String begin = simpleDateFormat.format(new Date());
        Logger.debug("filemanagertest_adsdk", "begin :" + begin);
        // A value from an earlier day counts as 0; it is not deleted here but overwritten on the
        // next notifyAdShown.
        if (origin != null && !origin.startsWith(begin)) {
            return originCount;
        }
        try {
            if (origin != null) {
                // Index 1 is the part after the first separator. A value without the separator
                // throws ArrayIndexOutOfBoundsException and a non-numeric part throws
                // NumberFormatException; both are caught below and give 0.
                originCount = Integer.parseInt(origin.split(COUNT_SEPARATOR)[1]);
                Logger.debug("filemanagertest_adsdk", "originCount :" + originCount);
            }
        } catch (Exception e) {
            return originCount;
        }
        return originCount;
    }

    /**
     * Records one more home-ad show for today by rewriting the whole string, so a stored count of
     * 2 becomes 3 with today's prefix. apply() writes asynchronously.
     */
    public static void notifyAdShown() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FileManagerApplication.getAppContext());
        // getOriginCount returns 0 for a stale date, so the first show of a new day stores 1.
        int newCount = getOriginCount() + 1;
        Logger.debug("filemanagertest_adsdk", "newCount :" + newCount);
        SimpleDateFormat simpleDateFormat;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault(Locale.Category.DISPLAY));
        } else {
            simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        }
        String begin = simpleDateFormat.format(new Date());
        String total = begin + COUNT_SEPARATOR + newCount;
        sp.edit().putString(HOME_AD_KEY, total).apply();
        // Also increments the recommend-card running total, a long kept in HomeRecommendConfig's
        // own preference file and not reset by day here.
        HomeRecommendConfig.getInstance().setCurrHomeRecomTotalCount(HomeRecommendConfig.getInstance().getCurrHomeRecomTotalCount() + 1);
    }

    /**
     * True once today's count reaches getMaxHomeRecomTotalCount, which returns 40: 39 shows still
     * allow one more, 40 do not.
     */
    private static boolean isTodayShownOver() {
        int originCount = getOriginCount();
        HomeRecommendConfig.getInstance().getMaxHomeRecomTotalCount();
        return originCount >=
                HomeRecommendConfig.getInstance().getMaxHomeRecomTotalCount();
    }

    /**
     * Allows the home ad only when SplashCardFeature reports the install window has passed and
     * today's limit is not reached. The logging re-reads the stored count.
     */
    public static boolean neededAD() {
        boolean installOver = !SplashCardFeature.isWithinInstallWindow();
        boolean todayShown = !isTodayShownOver();

        if (!installOver && DebugConfig.isDebug()) {
            Logger.debug("---->>", "首页广告云控不显示: 安装天数不够");
        }

        if (!todayShown) {
            Logger.debug("filemanagertest_adsdk", "首页广告云控不显示: 每天显示次数达最大值 : " + getOriginCount());
        } else {
            Logger.debug("filemanagertest_adsdk", "首页广告云控显示: 现在显示的次数 : " + getOriginCount());
        }
        return installOver && todayShown;
    }


    /**
     * Same parsing and daily reset as getOriginCount(), but for the preference named by adKey.
     */
    private static int getOriginCount(String adKey) {
        int originCount = 0;
        String origin = PreferenceManager.getDefaultSharedPreferences(FileManagerApplication
                .getInstance()).getString(adKey, null);
        Logger.debug("filemanagertest_adsdk", "origin :" + origin);
        SimpleDateFormat simpleDateFormat;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault(Locale.Category.DISPLAY));
        } else {
            simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        }
        String begin = simpleDateFormat.format(new Date());
        Logger.debug("filemanagertest_adsdk", "begin :" + begin);
        if (origin != null && !origin.startsWith(begin)) {
            return originCount;
        }
        try {
            if (origin != null) {
                originCount = Integer.parseInt(origin.split(COUNT_SEPARATOR)[1]);
                Logger.debug("filemanagertest_adsdk", "originCount :" + originCount);
            }
        } catch (Exception e) {
            return originCount;
        }
        return originCount;
    }

    /**
     * Picks the daily limit by key. The main and list bottom keys read remote switches defaulting
     * to 40, the pictures dialog allows 1, and any other key uses 40. After one pictures-dialog
     * show today, the count 1 reaches the limit 1, so this returns true.
     */
    private static boolean isTodayShownOver(String adKey) {
        int originCount = getOriginCount(adKey);
        int maxCount = 40;
        if (MAIN_BOTTOM_AD_KEY.equals(adKey)) {
            maxCount = FeatureSwitch.getInt(FileManagerApplication.getInstance(),
                    "filemanager_home_hp_ad_show_max", 40);
        } else if (LISTFRAGMENT_BOTTOM_AD_KEY.equals(adKey)) {
            maxCount = FeatureSwitch.getInt(FileManagerApplication.getInstance(),
                    "filemanager_listpage_ad_show_max", 40);
        } else if (LISTFRAGMENT_PICTURES_DIALOG.equals(adKey)) {
            maxCount = 1;
        }
        return originCount >= maxCount;
    }

    /**
     * Unlike the no-argument neededAD, this applies only the key's daily limit and has no
     * install-window check.
     */
    public static boolean neededAD(String key) {
        boolean todayShown = !isTodayShownOver(key);


        if (!todayShown) {
            Logger.debug("filemanagertest_adsdk", "AdKey" + key + "广告云控不显示: 每天显示次数达最大值 : " + getOriginCount(key));
        } else {
            Logger.debug("filemanagertest_adsdk", "AdKey" + key + "广告云控显示: 现在显示的次数 : " + getOriginCount(key));
        }
        return todayShown;
    }


    /**
     * Same increment as notifyAdShown() but under the given key, and it leaves the recommend total
     * unchanged.
     */
    public static void notifyAdShown(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FileManagerApplication.getInstance());
        int newCount = getOriginCount(key) + 1;
        Logger.debug("filemanagertest_adsdk", "newCount :" + newCount);
        SimpleDateFormat simpleDateFormat;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault(Locale.Category.DISPLAY));
        } else {
            simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        }
        String begin = simpleDateFormat.format(new Date());
        String total = begin + COUNT_SEPARATOR + newCount;
        sp.edit().putString(key, total).apply();
    }
}
