/*
 * Fetches cloud-controlled integer settings and saves them locally. load builds a request,
 * registers a fresh loader as its listener and sends the comma-joined key list. The reply later
 * comes back through onResponse, which walks every key of the JSON object and saves each integer
 * with FeatureSwitch.putInt. Nothing is kept between calls, so each load is independent, and a
 * failed or bad reply leaves earlier values in place.
 */
package com.obdarel.filemanager.internet;

import android.text.TextUtils;

import com.obdarel.filemanager.utils.LogUtils;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Asks the config server for the cloud-controlled values the app reads through FeatureSwitch
 * (getCloudInt, getInt, getPrefInt, readInt) and stores each one the reply holds. The reply,
 * once TclCloudsRequest has unwrapped it, is one JSON object of key to number.
 */
public class TclCloudsPrefLoader implements TclCloudsRequest.ResponseListener {

    /** The keys the app reads as cloud values. */
    static final String KEYS = "filemanager_adwall_ad_style,filemanager_junk_ad_open,filemanager_boost_ad_open,"
            + "filemanager_antivirus_ad_open,filemanager_flashlight_ad_open,filemanager_flashlight_ad_switch_frequency,"
            + "filemanager_listpage_ad_open,filemanager_listpage_ad_show_max,filemanager_home_hp_1013_ad_open,"
            + "filemanager_home_hp_ad_show_max,filemanager_public_cache_ad_open,filemanager_public_cache_size,"
            + "filemanager_welcom_ad_open,filemanager_openpage_ad_display_extend_time,filemanager_openpage_ad_load_time,"
            + "filemanager_zhike_ad_open,filemanager_upgrade_popup_frequency,filemanager_force_enable_toolbar_open,"
            + "filemanager_junkfile_scanning_exit_warning_day,filemanager_antivirus_redpoint_time,main_update_versioncode";

    /** Sends the request; the values are stored when the reply arrives. */
    public static void load() {
        TclCloudsRequest request = new TclCloudsRequest();
        // The listener holds no state, so a new one per load is enough.
        request.setResponseListener(new TclCloudsPrefLoader());
        request.requestTclCloudsPref(KEYS);
    }

    @Override
    public void onResponse(String jsonResult) {
        // null or "" when the request failed or the server refused it: the stored values stay.
        if (TextUtils.isEmpty(jsonResult)) {
            return;
        }
        try {
            JSONObject values = new JSONObject(jsonResult);
            // Every key in the reply is stored, including keys not named in KEYS.
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Caught per key, so one value that is not a number skips only that key and the
                // loop goes on to the rest.
                try {
                    // org.json's getInt also accepts numeric strings and truncates fractions: "3"
                    // stores 3 and 2.9 stores 2.
                    FeatureSwitch.putInt(key, values.getInt(key));
                } catch (JSONException e) {
                    LogUtils.e("FileManager", "Vendor clouds value not a number: " + key);
                }
            }
        } catch (JSONException e) {
            // The reply is not a JSON object at all, so nothing from it is stored.
            LogUtils.e("FileManager", "Vendor clouds pref data = " + jsonResult);
        }
    }
}
