/*
 * Tests the notice activities that act as dialogs. Each shows a message built from its intent
 * extras, hands a scan to the app module through ModuleDelegate, and closes on cancel or Back.
 * setUp registers a recording module and installs a package whose label fills the app-name
 * messages, and open() starts every activity with the same extras. One test swaps in the real
 * AppModule to see which activity the scan opens; another checks the counts and times the overtime
 * dialogs store in FeatureSwitch.
 */
package com.ralrobex.spaceplus.Dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.obdarel.filemanager.AppModule;
import com.ralrobex.base.R;
import com.ralrobex.spaceplus.delegate.DelegateModule;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;
import com.ralrobex.spaceplus.junk.JunkActivity;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeDialogsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Action and bundle from the latest startModule call, written by the recording module from
	 * setUp.
	 */
	private int op;
	private Bundle data;

	@Before
	public void setUp() {
		// Registered under the module name the dialogs hand work to, replacing any module an
		// earlier test left there; invoke is not used.
		ModuleDelegate.register("com.ralrobex.spaceplus.module.app", new DelegateModule() {
			@Override
			public void startModule(int action, Bundle d, Context context) {
				op = action;
				data = d;
			}

			@Override
			public Bundle invoke(int action, Bundle args) {
				return null;
			}
		});
		// Installing a package labelled "Foo" lets the install and security dialogs turn
		// "com.example.foo" into that label.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.foo";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "Foo";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private Activity open(Class<? extends Activity> cls) {
		// "overtime" fills the count in the overtime messages and "packagename" names the app for
		// the install and security messages; every dialog gets both.
		Intent intent = new Intent(app, cls).putExtra("overtime", "3").putExtra("packagename", "com.example.foo");
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void dialogsShowTheirMessageCloseAndHandTheScanToTheAppModule() {
		// Each row holds the activity, the id it must put under "NotiftId", and its expected text
		// built from the same string resource with the same arguments.
		Object[][] cases = {
				{JunkOvertimeActivity.class, 1001, app.getString(R.string.base_app_not_clean_overtime, "3")},
				{AntivirusOvertimeActivity.class, 1002, app.getString(R.string.base_app_not_antivirus_overtime, "3")},
				{AppUninstalledActivity.class, 1003, app.getString(R.string.base_app_uninstalled_clean)},
				{DiskSpaceActivity.class, 1004, app.getString(R.string.base_app_disk_space_low)},
				{AppInstalledActivity.class, 1005, app.getString(R.string.base_app_installed_clean_2, "Foo")},
				{AppSecurityRiskActivity.class, 1006, app.getString(R.string.base_app_security_risk, "Foo")}};
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) c[0];
			Activity dialog = open(cls);
			assertEquals(cls.getSimpleName(), c[2], ((TextView) dialog.findViewById(R.id.notify_dialog_text)).getText().toString());
			// Scan must call startModule with action 101 and this dialog's id, and must finish the
			// activity.
			dialog.findViewById(R.id.scan_btn).performClick();
			assertEquals(101, op);
			assertEquals(c[1], data.getInt("NotiftId"));
			assertEquals("ACTION_NOTIFY_DIALOG", data.getString("action"));
			assertTrue(dialog.isFinishing());

			// Cancel closes it (the security dialog's cancel is "Open"; its close is ok_btn), and so does Back.
			dialog = open(cls);
			dialog.findViewById(cls == AppSecurityRiskActivity.class ? R.id.ok_btn : R.id.cancel_btn).performClick();
			assertTrue(dialog.isFinishing());
			dialog = open(cls);
			dialog.onBackPressed();
			assertTrue(dialog.isFinishing());
		}
	}

	@Test
	public void theJunkAndDiskSpaceNoticesOpenTheJunkClean() {
		// With the real AppModule registered, the scan button of both notices must start
		// JunkActivity and pass the action extra on.
		ModuleDelegate.register("com.ralrobex.spaceplus.module.app", new AppModule());
		for (Class<? extends Activity> cls : new Class[] {JunkOvertimeActivity.class, DiskSpaceActivity.class}) {
			open(cls).findViewById(R.id.scan_btn).performClick();
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(JunkActivity.class.getName(), started.getComponent().getClassName());
			assertEquals("ACTION_NOTIFY_DIALOG", started.getStringExtra("action"));
		}
	}

	@Test
	public void overtimeDialogsCountTheirShowingsAndStoreTheirTimes() {
		// A preset count of 3 reads 1 after the first showing and 2 after the second, so the first
		// showing starts the count over instead of adding to the preset value.
		FeatureSwitch.setJunkNotifyCount(3);
		open(JunkOvertimeActivity.class);
		assertEquals(1, FeatureSwitch.getJunkNotifyCount());
		open(JunkOvertimeActivity.class);
		assertEquals(2, FeatureSwitch.getJunkNotifyCount());
		assertTrue(FeatureSwitch.getLong("notify_dialog_junk_over_day", 0) > 0);

		// The antivirus scan is clicked as well, and afterwards the count is 1 and both the
		// showing time and the click time are stored.
		open(AntivirusOvertimeActivity.class).findViewById(R.id.scan_btn).performClick();
		assertEquals(1, FeatureSwitch.getAntivirusNotifyCount());
		assertTrue(FeatureSwitch.getLong("notify_dialog_antivirus_over_day", 0) > 0);
		assertTrue(FeatureSwitch.getLong("filemanager_antivirus_clicktime", 0) > 0);
	}
}
