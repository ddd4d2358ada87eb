/*
 * Supplies the country code for feedback requests. It uses the telephony network country when
 * READ_PHONE_STATE is held and otherwise the last code saved in ConfigStorage. One static instance
 * holds the TelephonyManager, and each live read is saved so later calls without telephony can
 * reuse it.
 */
package com.ralsadex.settings.unit;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CountryHelper {
    private static CountryHelper instance;
    private Context appContext;
    private TelephonyManager telephonyManager;

    private CountryHelper(Context context) {
        appContext = context.getApplicationContext();
        // Without the permission, telephonyManager stays null and every getCountryCode call takes
        // the stored path.
        if (PermissionUtils.hasReadPhoneStatePermission(appContext)) {
            telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    private TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    public static CountryHelper getInstance(Context context) {
        // An instance without a TelephonyManager is rebuilt on each call, so a permission granted
        // later is picked up.
        if (instance == null || instance.getTelephonyManager() == null) {
            instance = new CountryHelper(context);
        }
        return instance;
    }

    /**
     * 获取国家代码
     */
    public String getCountryCode(){
        final ConfigStorage specs = ConfigStorage.getInstance(appContext);
        String countryCode ;
        // Without telephony access, fall back to the last stored country code
        if (telephonyManager != null) {
            countryCode = telephonyManager.getNetworkCountryIso();
            specs.putValue("countryCode", countryCode);
        } else {
            // Before any live read has been saved, this returns "".
            countryCode = specs.getValue("countryCode");
        }
        return countryCode;
    }

}
