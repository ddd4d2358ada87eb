/*
 * Builds GET URLs for the cloud preference, ad-list and ad-switch endpoints by appending query
 * parameters to fixed base URLs; one lazily created instance is shared by all callers. Values are
 * appended verbatim, without URL encoding, so callers must pass text already fit for a query
 * string. The ad-switch URL also carries a sign parameter, which tclSign produces as an MD5 digest
 * of selected device values joined with a fixed key.
 */
package com.obdarel.filemanager.internet;

import android.os.Build;
import android.util.Log;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.utils.CommonUtil;
import com.obdarel.filemanager.utils.CommonUtils;
import com.ralsadex.settings.a.Md5Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TclCloudsUrlBuilder {

    private static String baseUrl = "http://launcher-api.cloud-service.example/launcher-api/api/kvp";
    private static String baseUrlUpgrade = "http://launcher-api.cloud-service.example/launcher-api/api/upgradeWeather";
    private static String baseAdUrl = "http://launcher-api.cloud-service.example/launcher-api/advertising/weather";
    /**
     * The compression flag and the inner package name are fixed here, so the preference URL only
     * adds keys.
     */
    private static String baseWeatherCloudsUrl = baseUrl + "?expect_server_compress=0&inner_package_name=com.lite.filemanager";
    private static String baseWeatherADlistUrl = baseAdUrl + "?expect_server_compress=0";
    private static String baseTclCloudAdSwitchUrl = "http://platform.cloud-service.example/api/v1/adSwitch/getStatus?expect_server_compress=0";
    private static TclCloudsUrlBuilder instance = null;
    private static String KEY = "SIGN_KEY_PLACEHOLDER";

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized TclCloudsUrlBuilder getInstance() {
        if (instance == null) {
            instance = new TclCloudsUrlBuilder();
        }
        return instance;
    }

    /**
     * Each call reads model and version data from CommonUtil, so the URL reflects the device at
     * call time.
     */
    public String tclCloudsAdListUrl(String pkgName, int position, String country, String version) {
        StringBuffer sb = new StringBuffer();
        sb.append(baseWeatherADlistUrl);
        sb.append("&inner_package_name=").append(pkgName);
        sb.append("&posision=").append(position);
        sb.append("&country=").append(country);
        sb.append("&version=").append(version);
        String model = CommonUtil.getModel();
        String versionCode = String.valueOf(CommonUtil.getVersionCode());
        String versionName = CommonUtil.getVersionName();
        sb.append("&model=").append(model);
        sb.append("&version_code=").append(versionCode);
        sb.append("&version_name=").append(versionName);
        String url = sb.toString();

        Log.d("FileManager", "TclCloudsAdListUrl : %s" + url);
        return url;
    }

    public String tclCloudsAdPrefUrl(String keys) {
        StringBuffer sb = new StringBuffer();
        sb.append(baseWeatherCloudsUrl);
        sb.append("&keys=").append(keys);
        String url = sb.toString();
        Log.d("FileManager", "TclCloudsAdSwitchPref : %s" + url);
        return url;
    }


    public String tclCloudAdSwitchUrl() {
        StringBuffer sb = new StringBuffer();
        List<String> signParam = new ArrayList<String>();
        String pkgName = CommonUtil.getPkgName();
        String device = CommonUtil.getDeviceName();
        String moduel = CommonUtil.getModel();
        String versionCode = String.valueOf(CommonUtil.getVersionCode());
        String versionName = CommonUtil.getVersionName();
        String channel = CommonUtils.getFilesChannel();
        String osVersion = CommonUtil.getOsVersionCode(FileManagerApplication.getInstance());
        String country = "";
        String languge = "";
        // Up to Android N the plain default locale supplies country and language. Later releases
        // read the DISPLAY category locale, which can differ from the format locale. Country is
        // upper-cased in both branches.
        if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N){
             country = Locale.getDefault().getCountry().toUpperCase();
             languge = Locale.getDefault().getLanguage();
        }else {
             country = Locale.getDefault(Locale.Category.DISPLAY).getCountry().toUpperCase();
             languge = Locale.getDefault(Locale.Category.DISPLAY).getLanguage();
        }
        // Only pkgName, device and module enter the signature, in this order; the remaining
        // parameters are sent unsigned.
        signParam.add(pkgName);
        signParam.add(device);
        signParam.add(moduel);

        sb.append(baseTclCloudAdSwitchUrl);
        sb.append("&pkgName=").append(pkgName);
        sb.append("&device=").append(device);
        sb.append("&module=").append(moduel);
        sb.append("&sign=").append(tclSign(signParam));
        // The same model value is sent as both module and model, and the package name is sent as
        // both pkgName and pkg.
        sb.append("&model=").append(moduel);
        sb.append("&language=").append(languge);
        sb.append("&country=").append(country);
        sb.append("&apkVC=").append(versionCode);
        sb.append("&apkVN=").append(versionName);
        sb.append("&osVC=").append(osVersion);
        sb.append("&channel=").append(channel);
        sb.append("&pkg=").append(pkgName);
        return sb.toString();
    }

    /**
     * Joins the non-empty values with "&" after each one, appends KEY and hashes the result. For
     * example, ["p", null, "m"] becomes "p&m&" + KEY, because null and empty entries are skipped
     * and do not leave empty slots. If md5 throws IOException, the joined string itself is
     * returned unhashed.
     */
    public String tclSign(List<String> values) {
        String signStr = "";
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                continue;
            }
            signStr += value + "&";
        }
        signStr += KEY;
        try {
            signStr = Md5Util.md5(signStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return signStr;
    }
}
