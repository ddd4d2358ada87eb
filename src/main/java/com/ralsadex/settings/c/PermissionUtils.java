/*
 * Reports whether external storage may be written: before Android M the install-time grant counts,
 * and from M on the runtime grant is checked.
 */
package com.ralsadex.settings.c;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {
    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasStoragePermission(Context context) {
        // Short-circuits so that checkSelfPermission is only called on M and later.
        return !isRuntimePermissionSupported()
                || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

}
