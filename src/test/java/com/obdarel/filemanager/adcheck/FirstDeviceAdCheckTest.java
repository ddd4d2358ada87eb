/*
 * Tests FirstDeviceAdCheck, the singleton that decides whether ads show for the device's
 * manufacturer. It works from a manufacturer list fetched from a server, a status request, and
 * state cached in the "FirstDeviceADCheck_" preferences. Worker threads write results back to
 * those preferences, so the tests poll them. A local AdStatusServer supplies the list and status
 * and counts each kind of request. The second test points the client at a closed port through a
 * system property; tearDown clears that property.
 */
package com.obdarel.filemanager.adcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.net.core.service.connect.ServiceConnectInstance;
import com.obdarel.filemanager.stub.AdStatusServer;
import com.ralrobex.spaceplus.app.SpaceApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = SpaceApplication.class)
public class FirstDeviceAdCheckTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // A real activity provides the shared preferences and is the context passed to each check.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(ServiceConnectInstance.HOST_PROPERTY);
    }

    /** A fresh check object, made after the device's manufacturer is set (it keeps it). */
    private static FirstDeviceAdCheck checkFor(String manufacturer) throws Exception {
        ShadowBuild.setManufacturer(manufacturer);
        // The singleton is cleared by reflection so getInstance builds a new one that reads the
        // manufacturer just set. Otherwise a test would reuse the previous test's object.
        Field instance = FirstDeviceAdCheck.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return FirstDeviceAdCheck.getInstance();
    }

    /** Waits up to 5 s for the checker's worker thread to store value under key. */
    private static void awaitStored(SharedPreferences sp, String key, Object value) throws InterruptedException {
        // 250 rounds of 20 ms give the 5 s limit. getAll().get returns null for a missing key, and
        // equals then compares boxed values of any type.
        for (int i = 0; i < 250 && !value.equals(sp.getAll().get(key)); i++) {
            Thread.sleep(20);
        }
        assertEquals(value, sp.getAll().get(key));
    }

    @Test
    public void answersFromServerListAndStatusAtMostTwiceADay() throws Exception {
        try (AdStatusServer server = new AdStatusServer()) {
            // The server list is upper case and the device is "WidgetCo", so the test expects
            // matching to ignore case.
            server.manufacturers = "ACME,WIDGETCO";
            server.status = false;
            FirstDeviceAdCheck check = checkFor("WidgetCo");
            // Starts true, so reading false afterwards proves the callback delivered the server's
            // status.
            final AtomicBoolean answer = new AtomicBoolean(true);
            final CountDownLatch called = new CountDownLatch(1);
            FirstDeviceAdCheck.StatusCallback callback = new FirstDeviceAdCheck.StatusCallback() {
                @Override
                public void onResult(boolean status, String json) {
                    answer.set(status);
                    called.countDown();
                }
            };

            // Not in the built-in list: ads are allowed, and the server's list is fetched.
            SharedPreferences sp = activity.getSharedPreferences("FirstDeviceADCheck_", Context.MODE_PRIVATE);
            assertTrue(check.shouldShowAd(activity, callback));
            awaitStored(sp, "MANUFACTURER_TCL", "ACME,WIDGETCO");
            Thread.sleep(200); // lets that worker end before the next check resets the shared flag
            // The first check only fetches the list; it makes no status request.
            assertEquals(0, server.statusRequests.get());

            // The server's list names it, so its status decides from the second check on.
            assertTrue(check.shouldShowAd(activity, callback));
            assertTrue(called.await(5, TimeUnit.SECONDS));
            assertFalse(answer.get());
            awaitStored(sp, "FirstDeviceADCheck_STATE", false);
            // The day's two checks are used: the stored answer comes back without a request.
            assertFalse(check.shouldShowAd(activity, callback));
            assertEquals(2, server.configRequests.get());
            assertEquals(1, server.statusRequests.get());
        }
    }

    @Test
    public void noNetworkKeepsStoredState() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so every request to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(ServiceConnectInstance.HOST_PROPERTY, "http://127.0.0.1:" + closedPort);
        SharedPreferences sp = activity.getSharedPreferences("FirstDeviceADCheck_", Context.MODE_PRIVATE);
        // commit writes synchronously, so the stored true is in place before the first check reads
        // it.
        sp.edit().putBoolean("FirstDeviceADCheck_STATE", true).commit();
        FirstDeviceAdCheck check = checkFor("Acme");

        assertTrue(check.shouldShowAd(activity, null));
        assertTrue(check.shouldShowAd(activity, null));
        // Gives the failing workers time to finish before the third check and the preference
        // reads.
        Thread.sleep(300);
        assertTrue(check.shouldShowAd(activity, null));
        assertTrue(sp.getBoolean("FirstDeviceADCheck_STATE", false));
        // Three checks were made but the day counter stops at 2, and the failed requests leave the
        // stored state at true.
        assertEquals(2, sp.getInt("FirstDeviceADCheck_DAY_TIMES", 0));
    }
}
