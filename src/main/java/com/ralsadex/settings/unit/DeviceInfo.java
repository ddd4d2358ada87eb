/*
 * Collects model, OS SDK level, screen size and app version name from ConfigStorage into a new
 * map. FeedbackReporter uses that map as the starting point for POST requests.
 */
package com.ralsadex.settings.unit;

import android.content.Context;

import java.util.HashMap;

public class DeviceInfo {
    public static HashMap<String, String> buildDeviceInfo(Context context) {

        ConfigStorage specs = ConfigStorage.getInstance(context);

        HashMap<String, String> message = new HashMap<String, String>();
        message.put("model", specs.getModel());
        message.put("os_version_code", specs.getOsVersionCode());
        message.put("screen_size", specs.getScreenSize());
        message.put("version_name", specs.getVersionName());

        return message;
    }
}
