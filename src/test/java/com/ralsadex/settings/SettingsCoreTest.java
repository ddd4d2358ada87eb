/*
 * Robolectric tests of three settings helpers. ChannelUtils reports the channel and project after
 * LauncherSetting.init and opens the store page. FeedbackReporter builds request parameters
 * carrying an MD5 sign. CountryHelper reads the network country and saves it to preferences.
 */
package com.ralsadex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ralsadex.settings.c.ChannelUtils;
import com.ralsadex.settings.network.FeedbackReporter;
import com.ralsadex.settings.unit.CountryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SettingsCoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void channelUtilsReadsChannelAndOpensStore() {
        // init runs before the ChannelUtils getters, whose expected channel and project values
        // follow from it.
        LauncherSetting.init(app);
        assertEquals("hawkGP", ChannelUtils.getChannel());
        assertEquals("filemanager", ChannelUtils.getProject());
        assertFalse(ChannelUtils.isAppCenter());

        // Nothing resolves the market intent yet, so openStore falls back to the web page;
        // NEW_TASK is required because it starts an activity from the application context.
        ChannelUtils.openStore(app);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=com.obdarel.filemanager", web.getDataString());
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // This intent must match the one openStore builds (action, data and package) for the
        // shadow PackageManager to resolve it, which makes the second openStore call pick the
        // store app.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obdarel.filemanager"));
        market.setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        ChannelUtils.openStore(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.obdarel.filemanager", opened.getDataString());
        assertEquals("com.android.vending", opened.getPackage());
    }

    @Test
    public void feedbackParamsAreSignedWithMd5() {
        HashMap<String, String> params = FeedbackReporter.buildRequestParams(app, true, false, "hi", null, 5L, "crash");
        // The sign in the map equals generateSign over the same inputs and the country the builder
        // itself chose, so the sign and the other parameters agree.
        assertEquals(FeedbackReporter.generateSign(app, "hi", null, params.get("country"), 5L), params.get("sign"));
        // A fixed digest for country "us"; any change to how generateSign combines its inputs
        // changes this value.
        assertEquals("6d46e468083a0ab25213c8a10421e583", FeedbackReporter.generateSign(app, "hi", null, "us", 5L));
        assertEquals(Build.MODEL, params.get("model"));
        assertEquals("1.0", params.get("version_name"));
        // A null contact leaves the key out instead of sending an empty value.
        assertFalse(params.containsKey("contact"));
    }

    @Test
    public void countryHelperStoresNetworkCountry() {
        // Without READ_PHONE_STATE the helper gives an empty code rather than failing.
        assertEquals("", CountryHelper.getInstance(app).getCountryCode());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        // The lookup made after the grant returns the network ISO and also writes it to the
        // "config" preferences under countryCode.
        assertEquals("us", CountryHelper.getInstance(app).getCountryCode());
        assertEquals("us", app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("countryCode", null));
    }
}
