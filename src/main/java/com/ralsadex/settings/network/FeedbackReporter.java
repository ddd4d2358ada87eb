/*
 * Builds the parameter map for a feedback request and signs it. buildRequestParams starts from
 * device fields when posting, then adds the feedback text, issue type, contact, country and
 * timestamp. It passes the same desc, contact, country and timestamp to generateSign, then adds
 * the app version data. Later puts replace earlier ones under the same key, so model and
 * version_name from buildDeviceInfo are overwritten here.
 */
package com.ralsadex.settings.network;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralsadex.settings.a.Md5Util;
import com.ralsadex.settings.unit.CountryHelper;
import com.ralsadex.settings.unit.DeviceInfo;

import java.io.IOException;
import java.util.HashMap;

public class FeedbackReporter {

    public static HashMap<String, String> buildRequestParams(Context context, boolean isPost, boolean needCompress,
                                                         String desc, String contact, long timeStamp, String issueType) {
        HashMap<String, String> params = null;
        // POST starts from buildDeviceInfo's four fields; otherwise the map starts empty and
        // carries only the fields added below.
        if (isPost) {
            params = DeviceInfo.buildDeviceInfo(context);
        } else {
            params = new HashMap<String, String>();
        }
        // true becomes "1" and false becomes "0".
        String expect_server_compress = needCompress ? String.valueOf(1) : String.valueOf(0);
        // This is the live network country when telephony is readable, or else the last stored
        // code, so it may be empty.
        String countryCode = CountryHelper.getInstance(context).getCountryCode();
        params.put("expect_server_compress", expect_server_compress);
        params.put("inner_package_name", context.getPackageName());
        params.put("description", desc);
        params.put("issueType", issueType);

        // An empty non-null contact is still sent, though generateSign leaves it out.
        if (null != contact) {
            params.put("contact", contact);
        }

        params.put("country", countryCode);
        String timestampStr = "";
        try {
            timestampStr = String.valueOf(timeStamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The server must rebuild this same string, so desc, contact, country and timestamp here
        // must match the values sent.
        String sign = generateSign(context, desc, contact, countryCode, timeStamp);
        // The stored value is the decimal text of timeStamp, for example 5 gives "5", the same
        // digits generateSign appended.
        params.put("timestamp", timestampStr);
        params.put("sign", sign);
        // The name is fully qualified because the imported DeviceInfo is a different class from
        // the unit package.
        String model = com.ralsadex.settings.c.DeviceInfo.getModel();
        // getVersionCode gives 0 and getVersionName gives "" when the package lookup fails, so
        // these puts still go through.
        String versionCode = String.valueOf(getVersionCode(context));
        String versionName = getVersionName(context);

        params.put("model", model);
        params.put("version_code", versionCode);
        params.put("version_name", versionName);

        return params;
    }

    /**
     * Example: desc "hi", contact null, country "us", timeStamp 5 gives "hi&us&5&<package>&" plus
     * the salt, MD5-hashed. A null desc appends "null". Returns "" if hashing throws.
     */
    public static String generateSign(Context context,String desc,String contact,String countryCode,long timeStamp) {
        StringBuffer sb = new StringBuffer();
        String sign = "";
        sb.append(desc).append("&");
        // An empty or null contact or country is dropped together with its "&", so contact "a"
        // gives "hi&a&us&5&…" while no contact gives "hi&us&5&…".
        if (contact != null && !contact.isEmpty()) {
            sb.append(contact).append("&");
        }
        if (countryCode != null && !countryCode.isEmpty()) {
            sb.append(countryCode).append("&");
        }
        sb.append(timeStamp).append("&");
        sb.append(context.getPackageName()).append("&");
        sb.append("SIGN_SALT_PLACEHOLDER");
        try {
            // Md5Util.md5 declares IOException; when it is thrown, sign stays "".
            sign = Md5Util.md5(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sign;
    }

    /**
     * Returns 0 when the package is not found.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns "" when the package is not found.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
