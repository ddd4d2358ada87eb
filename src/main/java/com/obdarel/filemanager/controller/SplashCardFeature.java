/*
 * Decides whether the app is still within a set number of days after install. When no install date
 * is stored, it uses the current time and saves it through HomeRecommendConfig.
 */
package com.obdarel.filemanager.controller;

import com.obdarel.filemanager.log.DebugConfig;
import com.obdarel.filemanager.log.Logger;
import com.obdarel.filemanager.utils.HomeRecommendConfig;
import com.obdarel.filemanager.utils.TimeStrUtil;

public class SplashCardFeature extends BaseCardFeature {
    public static boolean isWithinInstallWindow() {
        long installDate = AppInstallConfig.getInstance().getInstallDate();
        long nowDate = TimeStrUtil.getSystemTime();
        if (DebugConfig.isDebug()){
            Logger.log("SplashCardFeature", "isinstallData:" + installDate + "   nowDate:" + nowDate);
        }
        // A stored 0 means no date yet, so this run counts as day 0.
        if(installDate == 0){
            installDate = nowDate;
            HomeRecommendConfig.getInstance().setInstallDate(nowDate);
        }
        // Whole days, rounded down: 36 hours of difference gives 1. The check is strict, so a
        // maximum of 3 returns true for days 0, 1 and 2.
        int dayDifference = (int)((nowDate - installDate) / (1000 * 60 * 60 * 24));
        if (DebugConfig.isDebug()){
            Logger.log("SplashCardFeature", "install day:" + dayDifference + "------>recomMaxInstallDay="+HomeRecommendConfig.getInstance().getRecomInstallMaxDay());
        }
        return dayDifference < HomeRecommendConfig.getInstance().getRecomInstallMaxDay();
    }

}
