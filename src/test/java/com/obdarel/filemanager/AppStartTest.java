/*
 * Tests FileManagerApplication startup. The first test checks what the automatic onCreate left
 * behind: the stored version code, the cleared update flag, the boost key, the registered delegate
 * modules, a view implementation, receivers, the file list cache, the request queue and the
 * started service. The other tests store values in FeatureSwitch, run onCreate again on the same
 * application and check what it derives, so their results depend on the values stored before that
 * second call.
 */
package com.obdarel.filemanager;

import android.app.Application;
import android.content.Intent;

import com.obdarel.filemanager.receiver.UninstallReceiver;
import com.obdarel.filemanager.strategy.InstallReceiver;
import com.obdarel.filemanager.strategy.PowerConnectionBroadcastReceiver;
import com.obdarel.filemanager.strategy.StrategyBroadcastReceiver;
import com.obdarel.filemanager.utils.PackageUtils;
import com.ralrobex.spaceplus.cinterface.core.InterfaceManager;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;
import com.ralrobex.spaceplus.notify.quick.bar.QuickNotifyPrefs;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void onCreateKeepsVersionAndBoostFlagRegistersDelegatesAndReceiversAndStartsTheService() {
		Application app = RuntimeEnvironment.getApplication();
		FileManagerApplication fm = (FileManagerApplication) app;
		// The application is created before the test, so onCreate has already run and set the
		// static instance to this object.
		assertSame(fm, FileManagerApplication.getInstance());

		// The stored code must equal the package's own version code. The -1 default would mean it
		// was never written.
		assertEquals(PackageUtils.getVersionCode(app, app.getPackageName()), FeatureSwitch.getInt("filemanager_version_code", -1));
		// With a default of true, the check passes only if onCreate stored false explicitly, and
		// no newer version is announced in this test.
		assertFalse(FeatureSwitch.getBoolean("main_update_is_possess", true));
		// Only the key's presence is checked, not its value.
		assertTrue(app.getSharedPreferences(FeatureSwitch.PREFS_NAME, 0).contains("filemananger_isshow_boost"));

		for (String module : new String[]{"app", "boost", "boostengine", "quicknotifybar", "junk", "notifybox"}) {
			// The module name is the assertion message, so a failure names the missing module.
			assertTrue(module, ModuleDelegate.isRegistered("com.ralrobex.spaceplus.module." + module));
		}
		assertNotNull(InterfaceManager.getViewImpl());
		Set<Class<?>> receivers = new HashSet<Class<?>>();
		// Receiver classes are collected into a set, so the check ignores their order and any
		// extra receivers.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			receivers.add(wrapper.getBroadcastReceiver().getClass());
		}
		assertTrue(receivers.containsAll(Arrays.asList(UninstallReceiver.class, InstallReceiver.class,
				PowerConnectionBroadcastReceiver.class, StrategyBroadcastReceiver.class)));
		assertNotNull(fm.fileListCache);
		assertNotNull(fm.getRequestQueue());

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SecularService.class.getName(), service.getComponent().getClassName());
		// The service must carry a check type of -1. The default of 0 given to getIntExtra would
		// show the extra was missing.
		assertEquals(-1, service.getIntExtra("service_check_type", 0));
	}

	/** A newer version announced flags the update; the cloud forces the quick-tools bar on once per version. */
	@Test
	public void aNewerVersionFlagsTheUpdateAndTheCloudForcesTheToolbarOnOncePerVersion() {
		FileManagerApplication fm = (FileManagerApplication) RuntimeEnvironment.getApplication();
		int version = PackageUtils.getVersionCode(fm, fm.getPackageName());
		// Announces a version one above the installed one, and a force flag of 1, before onCreate
		// runs again.
		FeatureSwitch.putInt("main_update_versioncode", version + 1);
		FeatureSwitch.putInt("filemanager_force_enable_toolbar_open", 1);
		fm.onCreate();
		assertTrue(FeatureSwitch.getBoolean("main_update_is_possess", false));
		// The force flag switched the quick-tools bar's enable state to 1.
		assertEquals(1, QuickNotifyPrefs.getInstance().getEnableState());

		// Once the state is set back to 0, another start with the same version and flag leaves it
		// at 0, so the force applies only once per version.
		QuickNotifyPrefs.getInstance().setEnableState(0);
		fm.onCreate();
		assertEquals(0, QuickNotifyPrefs.getInstance().getEnableState());
	}

	/** The cloud's ad-wall style is the one the start keeps. */
	@Test
	public void theStartKeepsTheCloudsAdWallStyle() {
		FileManagerApplication fm = (FileManagerApplication) RuntimeEnvironment.getApplication();
		// Style 3 stored under the ad-wall style key must come out under
		// "filemanager_ad_wall_onr_or_two". The -1 default would mean onCreate wrote nothing
		// there.
		FeatureSwitch.putPrefInt(fm, "filemanager_adwall_ad_style", 3);
		fm.onCreate();
		assertEquals(3, FeatureSwitch.getPrefInt(fm, "filemanager_ad_wall_onr_or_two", -1));
	}
}
