/*
 * Holds one app's display data for a list: icon, package, name, install flag, install path and a
 * size already kept as text. It is set once by the constructor and has only getters.
 */
package com.obdarel.filemanager.bean;

import android.graphics.drawable.Drawable;

public class IdleAppsItem {

    private Drawable mIcon;
    private String mAppPackage;
    private String mAppNmae;
    private boolean mIsInstall;
    private String mAppInstallPath;
    private String mSize;

    /**
     * Arguments map to the fields in the order given; nothing is checked or copied.
     */
    public IdleAppsItem(Drawable icon,String appPackage,String appNmae,boolean isInstall,
                        String appInstallPath,String appSize){
        this.mIcon = icon;
        this.mAppPackage = appPackage;
        this.mAppNmae = appNmae;
        this.mIsInstall = isInstall;
        this.mAppInstallPath = appInstallPath;
        this.mSize = appSize;
    }

    public Drawable getIcon(){
        return mIcon;
    }

    public String getAppPackage(){
        return mAppPackage;
    }

    public String getAppName(){
        return mAppNmae;
    }

    public boolean isInstall(){
        return mIsInstall;
    }

    public String getInstallPath(){
        return mAppInstallPath;
    }

    public String getAppSize(){
        return mSize;
    }
}
