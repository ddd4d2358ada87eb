/*
 * Lazily created, process-wide settings object that reads the stored app install date.
 */
package com.obdarel.filemanager.controller;

import com.obdarel.filemanager.utils.BaseCardConfigManager;

public class AppInstallConfig extends BaseCardConfigManager {
    /**
     * volatile with the second null check inside the lock makes sure only one instance is created
     * across threads.
     */
    private static volatile AppInstallConfig instance = null;
    public static AppInstallConfig getInstance(){
        if(instance == null){
            synchronized(AppInstallConfig.class){
                if(instance == null)
                    instance = new AppInstallConfig();
            }
        }
        return instance;
    }

    public Long getInstallDate() {
        // Passes 0 as the default, which SplashCardFeature reads as "no date stored yet".
        return getLongValue("app_install_date", 0L);
    }


}
