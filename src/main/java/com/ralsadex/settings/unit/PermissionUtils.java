package com.ralsadex.settings.unit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

class PermissionUtils {

    /**
     * 是否拥有读取手机状态的权限
     */
    public static boolean hasReadPhoneStatePermission(Context context) {
        // Below API 23 permissions are granted at install, so this is true there.
        return !isRuntimePermissionRequired() || context.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isRuntimePermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
