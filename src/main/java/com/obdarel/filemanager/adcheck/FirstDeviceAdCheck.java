/*
 * Decides whether ads may be shown, backed by SharedPreferences and two HTTP endpoints.
 * shouldShowAd matches Build.MANUFACTURER against a comma-separated list and sets the stored state
 * to true for devices not on it. It also counts calls per day. While the count is under two and
 * INTERNET is granted, a background thread refreshes the list from the config endpoint and then,
 * for listed devices, stores the status endpoint's boolean. The method returns the stored state at
 * once, so a reply only affects later calls and the callback.
 */
package com.obdarel.filemanager.adcheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.net.core.service.connect.ServiceConnectInstance;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstDeviceAdCheck{
    private final String prefsName = "FirstDeviceADCheck";
    /**
     * Every preference key shares this prefix, and the prefix is also the name of the preferences
     * file.
     */
    private final String keyPrefix = prefsName + "_";
    private final String dayKey = keyPrefix + "DAY";
    private final String dayTimesKey = keyPrefix + "DAY_TIMES";
    private final String stateKey = keyPrefix + "STATE";
    /**
     * Holds the comma-separated manufacturer list. defaultManufacturers is used until the config
     * endpoint has stored a list.
     */
    private final String manufacturerKey = "MANUFACTURER_TCL";
    private final String manufacturer = Build.MANUFACTURER;
    private final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * A successful status reply also writes this value, which ends further requests for that day.
     */
    private final int maxDailyTimes = 2;
    private final String signSalt = "SIGN_SALT_PLACEHOLDER";
    private final String defaultManufacturers = "ACME,GLOBEX,INITECH,UMBRELLA,HOOLI,GLOBEXMOBILE";


    private String statusUrl = "http://platform.adconfig.example/api/v1/adSwitch/getStatus";
    private String configUrl = "http://platform.adconfig.example/api/v1/config/keys";


    private static FirstDeviceAdCheck instance = null;
    private String statusQuery = "";
    private String configQuery = "";
    private boolean debug = false;
    /**
     * Written on the calling thread and read by the background thread, which returns before the
     * status request when it is true.
     */
    private boolean notTclManufacturer = false;

    private FirstDeviceAdCheck() {

    }

    public static FirstDeviceAdCheck getInstance() {
        if (instance == null) {
            instance = new FirstDeviceAdCheck();
        }
        return instance;
    }

    /**
     * Switches only the two endpoints and the log output; both modes share the same stored
     * preferences.
     */
    public void setTestMode(boolean isTestMode){
        debug = isTestMode;
        if(debug){
            statusUrl = "http://platform-test.adconfig.example/api/v1/adSwitch/getStatus";
            configUrl = "http://platform-test.adconfig.example/api/v1/config/keys";
        }else{
            statusUrl = "http://platform.adconfig.example/api/v1/adSwitch/getStatus";
            configUrl = "http://platform.adconfig.example/api/v1/config/keys";
        }
    }


    @SuppressLint("ApplySharedPref")
    public boolean shouldShowAd(final Activity activity , final StatusCallback callback){
        // Below Android N, no preference or network work happens and the result is always true.
        if(sdkVersion >= Build.VERSION_CODES.N){
            final SharedPreferences sp = activity.getSharedPreferences(keyPrefix, Context.MODE_PRIVATE);
            log("debug is "+ debug + " manufacturer=" + manufacturer);
           // Read fresh on every call, so a list stored by an earlier background fetch takes
           // effect here.
           String manufacturers  =  sp.getString(manufacturerKey,defaultManufacturers);
           //each times check the manufacturer
           boolean isTclManufacturer = false;

           // Each entry must match the whole manufacturer string, ignoring case. For example, the
           // list "ACME,GLOBEX" matches "acme", but an entry "ACME " with a trailing space would
           // not.
           for(String name : manufacturers.split(",")){
               if(name.equalsIgnoreCase(manufacturer)){
                   isTclManufacturer = true;break;
               }
           }
            notTclManufacturer = !isTclManufacturer;
            // Unlisted devices get state true at once, so the read at the end returns true
            // whatever the network does.
            if(!isTclManufacturer) {
                log("not ACME manufacturer : " + manufacturer);
                sp.edit().putBoolean(stateKey, true).commit();
            }

            String currentDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // The fallback is not a real date, so the first call ever always takes the reset
            // branch and starts the count at 0.
            String lastDay = sp.getString(dayKey, "0000-00-00");
            int num = sp.getInt(dayTimesKey, 0);

            if(!currentDay.equalsIgnoreCase(lastDay)){
                sp.edit().putString(dayKey,currentDay).commit();
                num = 0;
            }

            log(lastDay+":"+num);

            // Worked case: the first call of a day stores 1 and starts a request, the second
            // stores 2 and starts another, and the third sees 2 and only reads the stored state.
            if (num < maxDailyTimes) {
                sp.edit().putInt(dayTimesKey,num+1).commit();

                // INTERNET is a normal permission granted at install when declared, so this in
                // effect checks the manifest.
                if(ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.INTERNET)
                         == PackageManager.PERMISSION_GRANTED) {
                    // Both queries are built on the calling thread and kept in fields that the
                    // thread reads; a later call overwrites them.
                    statusQuery = buildStatusQuery(activity);
                    configQuery = buildConfigQuery(activity);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The list refresh runs first on the same thread, so it ends before
                            // the status request; a new list is only matched on the next
                            // shouldShowAd call.
                            fetchManufacturerList(sp);
                            if(notTclManufacturer){
                                return;
                            }
                            OkHttpClient okHttpClient = new OkHttpClient();
                            String url = String.format("%s%s",statusUrl,statusQuery);
                            log("url:"+url);

                            Request request = new Request.Builder()
                                    .url(ServiceConnectInstance.redirect(url))
                                    .build();
                            // try-with-resources closes the response. Non-2xx replies and replies
                            // whose msg is not "success" leave the stored state unchanged.
                            try (Response response = okHttpClient.newCall(request).execute()) {
                                boolean isSuccessful = response.isSuccessful();
                                log("server response "+isSuccessful);
                                if(isSuccessful){
                                    String msg ;
                                    String json = response.body().string();
                                    log(json);
                                    JSONObject jsonObject = new JSONObject(json);
                                    msg = jsonObject.getString("msg");
                                    if(!TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("success")){
                                        // Throws JSONException if data or status is missing; the
                                        // catch below only logs it.
                                        boolean status =  jsonObject.getJSONObject("data").getBoolean("status");

                                        if(callback!=null){
                                            log("call back!");
                                            // Runs on the background thread and before the state
                                            // is stored, so a caller that updates views must
                                            // switch to the main thread.
                                            callback.onResult(status , json);
                                        }
                                        sp.edit().putInt(dayTimesKey,maxDailyTimes).commit();
                                        sp.edit().putBoolean(stateKey,status).commit();
                                        log("set status :"+status);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                log(e.getMessage());
                            } catch (IOException e) {
                                e.printStackTrace();
                                log(e.getMessage());
                            }
                        }
                    }).start();
                }

            }
            // Read right after the thread starts, so it reflects earlier replies, not this call's
            // request. It defaults to false for listed devices that never got a reply.
            boolean stateResult = sp.getBoolean(stateKey, false);
            log("return state = " + stateResult);
            return stateResult;

        }else{
            log("return sdk : "+sdkVersion);
            return true;
        }

    }

    private void log(String msg) {
        if(debug) {
            Log.d("FirstDeviceADCheck", msg);
        }
    }

    /**
     * Expects the path data.configuration[0].value. A reply missing any level throws JSONException
     * and keeps the old list; runs on the background thread.
     */
    private void fetchManufacturerList(SharedPreferences sp) {
        OkHttpClient okHttpClient = new OkHttpClient();
        String url = String.format("%s%s",configUrl,configQuery);
        log("url:"+url);
        Request request = new Request.Builder()
                .url(ServiceConnectInstance.redirect(url))
                .build();
        try (Response response = okHttpClient.newCall(request).execute()) {
            boolean isSuccessful = response.isSuccessful();
            log("server response "+ isSuccessful);
            if(isSuccessful){
                String msg ;
                String json = response.body().string();
                log(json);
                JSONObject jsonObject = new JSONObject(json);
                msg = jsonObject.getString("msg");
                if(!TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("success")){
                    String value =  jsonObject.getJSONObject("data").getJSONArray("configuration").getJSONObject(0).getString("value");
                    // Replaces the whole list, which the next shouldShowAd call splits on commas.
                    sp.edit().putString(manufacturerKey,value).commit();
                    log("get clouds manufacturer : "+value);
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            log(e.getMessage());
        }
    }

    /**
     * Builds the query string of the ad status request.
     * The sign is the MD5 of the non-empty field values, each followed by "&", plus the salt.
     */
    private String buildStatusQuery(Activity context) {
        String pkgName     = context.getPackageName();
        String device      = Build.DEVICE;
        String module      = Build.MODEL;
        List<String> fields = new ArrayList<>();
        fields.add(pkgName);
        fields.add(device);
        fields.add(module);
        // Only pkgName, device and module are signed. For fields "p", "d" and "m" the hashed text
        // is "p&d&m&" followed by the salt; language, country and the version fields are sent
        // unsigned.
        String sign        = buildSign(fields);
        String language    = getLanguage();
        String country     = getCountry();
        int    apkVc       = getVersionCode(context);
        String apkVn       = getVersionName(context);
        String osVc        = getOsVersion();
        String channel     = getChannel(context);
        StringBuffer sb = new StringBuffer();
        sb.append("?")
          .append("pkgName=").append(pkgName)
          .append("&")
          .append("device=").append(device)
          .append("&")
          .append("module=").append(module)
          .append("&")
          .append("sign=").append(sign)
          .append("&")
          .append("language=").append(language)
          .append("&")
          .append("country=").append(country)
          .append("&")
          .append("apkVC=").append(apkVc)
          .append("&")
          .append("apkVN=").append(apkVn)
          .append("&")
          .append("osVC=").append(osVc)
          .append("&")
          .append("channel=").append(channel);
        String query = sb.toString();
        log(query);
        return query;
    }

    private String buildConfigQuery(Activity context) {
        String key = "manufacturer";
        String device      = Build.DEVICE;
        String model       = Build.MODEL;
        String country     = getCountry();
        String pkg         = "com.example.filemanager.all";
        String language    = getLanguage();
        int    apkVc       = getVersionCode(context);
        String apkVn       = getVersionName(context);
        String osVc        = getOsVersion();
        String channel     = getChannel(context);

        List<String> fields = new ArrayList<>();
        fields.add(key);
        fields.add(country);
        fields.add(model);
        fields.add(pkg);
        // Signs keys, country, model and the fixed package name in that order; device and the
        // version fields are sent but not signed.
        String sign        = buildSign(fields);

        StringBuffer sb = new StringBuffer();
        sb.append("?")
          .append("keys=").append(key)
          .append("&")
          .append("country=").append(country)
          .append("&")
          .append("model=").append(model)
          .append("&")
          .append("pkg=").append(pkg)
          .append("&")
          .append("sign=").append(sign)
          .append("&")
          .append("device=").append(device)
          .append("&")
          .append("language=").append(language)
          .append("&")
          .append("apkVC=").append(apkVc)
          .append("&")
          .append("apkVN=").append(apkVn)
          .append("&")
          .append("osVC=").append(osVc)
          .append("&")
          .append("channel=").append(channel);
        String query = sb.toString();
        log(query);
        return query;
    }

    /**
     * Any exception, including a null metaData bundle, leaves "Default". A bundle without
     * FILECHANNELTITLE yields null, which is appended to the query as the text "null".
     */
    private String getChannel(Activity context) {
        String channel = "Default";
        String pkgName = context.getPackageName();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("FILECHANNELTITLE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    private String getOsVersion() {
        int osVc = android.os.Build.VERSION.SDK_INT;
        return String.valueOf(osVc);
    }

    /**
     * Returns 0 if the package lookup throws NameNotFoundException.
     */
    private int getVersionCode(Activity context) {
        int code = 0 ;
        String pkgName = context.getPackageName();
        try {
            code = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    private String getVersionName(Activity context) {
        String versionName = "";
        String pkgName = context.getPackageName();
        try {
            versionName = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Empty fields and the literal text "null" are skipped before joining, so a missing Build
     * value does not change the hashed text. If MD5 is unavailable, the sign is "no_sign".
     */
    private String buildSign(List<String> fields) {
        String result = "no_sign";
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if(digest != null){
            String str = "";
            for(String field : fields){
                if(!TextUtils.isEmpty(field) && !field.equalsIgnoreCase("null")){
                    str += field + "&";
                }
            }
            log(str);
            str += signSalt ;
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] md5Bytes = digest.digest(str.getBytes());
            StringBuffer hexValue = new StringBuffer();
            for (byte md5Byte : md5Bytes) {
                // Masking gives 0 to 255. Values below 16 get a leading zero so that each byte
                // becomes two hex digits, for example 0x0a becomes "0a", giving 32 characters in
                // all.
                int val = md5Byte & 0xff;
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            result = hexValue.toString();
        }
        return result;
    }

    /**
     * Up to Android N this uses the plain default locale; above N it uses the DISPLAY category
     * locale.
     */
    private String getLanguage(){
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N ? Locale.getDefault().getLanguage() :
        Locale.getDefault(Locale.Category.DISPLAY).getLanguage();
    }

    /**
     * The country is upper-cased. An empty country stays empty and is skipped by buildSign, though
     * it is still sent as "country=".
     */
    private String getCountry(){
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N ? Locale.getDefault().getCountry().toUpperCase() :
                Locale.getDefault(Locale.Category.DISPLAY).getCountry().toUpperCase();
    }
   /**
    * Receives the parsed status and the raw response JSON, called on the background request
    * thread.
    */
   public interface StatusCallback{
        void onResult(boolean status , String json);
    }

}
