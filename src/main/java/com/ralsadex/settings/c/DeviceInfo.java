/*
 * Returns Build.MODEL, or an empty string if reading it throws.
 */
package com.ralsadex.settings.c;

import android.os.Build;

public class DeviceInfo {

    public static String getModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
