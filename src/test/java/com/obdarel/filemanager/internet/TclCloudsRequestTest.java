/*
 * Tests that the app's cloud requests reach a local TclCloudsServer opened in try-with-resources
 * and that the replies are applied. Each test starts a request, then alternates main-looper
 * flushes with short sleeps until the result shows or about 5 seconds pass (250 × 20 ms). The
 * server is closed before the assertions run. One test checks that config values the server holds
 * end up as FeatureSwitch cloud ints. The other checks that an ad entry on the server comes back
 * as JSON that parses into TclCloudsAdList with the same icon and url.
 */
package com.obdarel.filemanager.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.obdarel.filemanager.bean.TclCloudsAdList;
import com.obdarel.filemanager.stub.TclCloudsServer;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TclCloudsRequestTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void configValuesFromServerReachFeatureSwitch() throws Exception {
        try (TclCloudsServer server = new TclCloudsServer()) {
            server.prefs.put("filemanager_upgrade_popup_frequency", 3);
            server.prefs.put("filemanager_zhike_ad_open", "2");
            server.prefs.put("some_other_key", 7);
            // The load runs asynchronously, so nothing can be read until the loop below has pumped
            // the reply through.
            TclCloudsPrefLoader.load();
            // Volley delivers on the main looper.
            for (int i = 0; i < 250 && FeatureSwitch.getCloudInt(app, "filemanager_zhike_ad_open", 0) == 0; i++) {
                // The loop ends as soon as the zhike flag turns nonzero. idle() runs the callbacks
                // already posted to the main looper, and the sleep gives the network thread time
                // to answer.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        assertEquals(2, FeatureSwitch.getCloudInt(app, "filemanager_zhike_ad_open", 0));
        assertEquals(3, FeatureSwitch.getCloudInt(app, "filemanager_upgrade_popup_frequency", 0));
        // Only keys the loader knows are written to FeatureSwitch.PREFS_NAME, so the extra key set
        // on the server must be absent.
        assertFalse(app.getSharedPreferences(FeatureSwitch.PREFS_NAME, 0).contains("some_other_key"));
    }

    @Test
    public void adListArrivesDecrypted() throws Exception {
        final AtomicReference<String> reply = new AtomicReference<>();
        try (TclCloudsServer server = new TclCloudsServer()) {
            server.ads.add(new String[] {"file:///sdcard/promo.png", "https://promo.example/page"});
            TclCloudsRequest request = new TclCloudsRequest();
            request.setResponseListener(new TclCloudsRequest.ResponseListener() {
                @Override
                public void onResponse(String jsonResult) {
                    // String.valueOf turns a null reply into the text "null", so a null reply
                    // still ends the wait loop instead of running it to the 5-second cap.
                    reply.set(String.valueOf(jsonResult));
                }
            });
            request.requestTclCloudsADList(app.getPackageName(), 6, "US", "1");
            for (int i = 0; i < 250 && reply.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        // Only the first list entry is checked; it must match the single ad added to the server.
        TclCloudsAdList.ListBean ad = new Gson().fromJson(reply.get(), TclCloudsAdList.class).getList().get(0);
        assertEquals("file:///sdcard/promo.png", ad.getIcon());
        assertEquals("https://promo.example/page", ad.getUrl());
    }
}
