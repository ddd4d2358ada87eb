/*
 * Robolectric tests of the file manager's configuration helpers. They cover a per-key daily ad cap
 * kept in default shared preferences and tuned through FeatureSwitch, and the install date that
 * AppInstallConfig and HomeRecommendConfig must agree on. They also cover channel values read from
 * manifest meta-data and which intent DataProviderService acts on. A @Before step clears
 * HomeRecommendConfig's static instance by reflection, so each test's application gets its own
 * preferences.
 */
package com.obdarel.filemanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.obdarel.filemanager.controller.AppInstallConfig;
import com.obdarel.filemanager.controller.DataProviderService;
import com.obdarel.filemanager.controller.SplashCardFeature;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileManagerConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeAdConfigCountsDailyCap() {
        // Before any switch is set, a single showing is enough to reach this key's cap: the first
        // check passes and the one after notifyAdShown fails.
        assertTrue(HomeAdConfig.neededAD(HomeAdConfig.LISTFRAGMENT_PICTURES_DIALOG));
        HomeAdConfig.notifyAdShown(HomeAdConfig.LISTFRAGMENT_PICTURES_DIALOG);
        assertFalse(HomeAdConfig.neededAD(HomeAdConfig.LISTFRAGMENT_PICTURES_DIALOG));

        // With the switch raised to 2, MAIN_BOTTOM_AD_KEY still passes after one showing and stops
        // after the second, so the cap is read from FeatureSwitch when neededAD runs.
        FeatureSwitch.putInt("filemanager_home_hp_ad_show_max", 2);
        HomeAdConfig.notifyAdShown(HomeAdConfig.MAIN_BOTTOM_AD_KEY);
        assertTrue(HomeAdConfig.neededAD(HomeAdConfig.MAIN_BOTTOM_AD_KEY));
        HomeAdConfig.notifyAdShown(HomeAdConfig.MAIN_BOTTOM_AD_KEY);
        assertFalse(HomeAdConfig.neededAD(HomeAdConfig.MAIN_BOTTOM_AD_KEY));

        // a count from an earlier day starts over
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(HomeAdConfig.MAIN_BOTTOM_AD_KEY, "20000101__9").commit();
        // The count is stored as a string under the ad key itself in default preferences, so
        // overwriting it there is enough to move it to another day.
        assertTrue(HomeAdConfig.neededAD(HomeAdConfig.MAIN_BOTTOM_AD_KEY));
    }

    /** HomeRecommendConfig keeps the preferences of an earlier test's application (the home grid reads it); this test needs its own. */
    @Before
    public void forgetRecommendConfig() throws Exception {
        // With the static field nulled, the next getInstance() builds a new instance on this
        // test's application, so the install-date comparison cannot read preferences left by an
        // earlier test.
        java.lang.reflect.Field instance = HomeRecommendConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void splashInstallWindowStoresInstallDate() {
        // Sampled before the first read, so the install date written during isWithinInstallWindow
        // can be shown not to predate it.
        long before = System.currentTimeMillis();
        // no install days are required, so the window is already over on day 0
        assertFalse(SplashCardFeature.isWithinInstallWindow());
        long stored = AppInstallConfig.getInstance().getInstallDate();
        assertTrue(stored >= before);
        // Both configs must hand back the same stored millisecond value; the cast picks the long
        // overload of assertEquals.
        assertEquals(stored, (long) HomeRecommendConfig.getInstance().getInstallDate());
    }

    @Test
    public void publishVersionReadsManifestMetaData() {
        assertEquals("hawkGP", PublishVersionManager.getChannel());
        assertEquals("1001", PublishVersionManager.getChannelId());
        assertTrue(PublishVersionManager.isGpVersion());
        assertFalse(PublishVersionManager.isTest());
        assertEquals("filemanager", PublishVersionManager.getStatisticsKey());
        assertEquals(1, PublishVersionManager.getVersionCode());
    }

    @Test
    public void dataProviderServiceAnswersRequestAppConfig() {
        // Clearing first makes getNextStartedService return the intent from start() and not one
        // left by application setup.
        shadowOf(app).clearStartedServices();
        DataProviderService.start(app, "request_app_config");
        Intent started = shadowOf(app).getNextStartedService();
        // A non-null resolution shows the manifest declares a service that matches the intent
        // start() builds.
        assertNotNull(app.getPackageManager().resolveService(started, 0));

        // Handling a request_app_config intent starts one java.util.Timer thread, so the count of
        // live Timer threads shows whether the service acted; an intent with another action must
        // leave it unchanged.
        int timers = timerThreads();
        Robolectric.buildIntentService(DataProviderService.class, new Intent("other")).create().handleIntent();
        assertEquals(timers, timerThreads());
        Robolectric.buildIntentService(DataProviderService.class, started).create().handleIntent();
        assertEquals(timers + 1, timerThreads());
    }

    /**
     * Counts live threads whose names begin with "Timer-", the default name java.util.Timer gives
     * its thread; any other thread named that way would also be counted.
     */
    private static int timerThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-") && t.isAlive()) {
                n++;
            }
        }
        return n;
    }
}
