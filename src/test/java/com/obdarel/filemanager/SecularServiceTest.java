/*
 * Builds and creates SecularService for each test instance. One test binds it and drives the
 * notify-box binder against the switch and package set stored for NotifyDataManager. The other
 * sends a start command of check type 6 with a package list and checks the dialog started and the
 * strategy time recorded.
 */
package com.obdarel.filemanager;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;

import com.ralrobex.notify.data.NotifyDataManager;
import com.ralrobex.notify.data.model.NotifyEntity;
import com.ralrobex.notify.service.INotifyRemoteService;
import com.ralrobex.spaceplus.Dialog.AppUninstalledActivity;
import com.ralrobex.spaceplus.base.strategy.StrategyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecularServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SecularService service = Robolectric.buildService(SecularService.class).create().get();

	@Test
	public void binderAnswersTheNotifyBox() throws Exception {
		// commit writes synchronously, so the binder reads the switch and the intercept set
		// straight away.
		app.getSharedPreferences(NotifyDataManager.PREFS_NAME, 0).edit().putBoolean(NotifyDataManager.KEY_SWITCH, true)
				.putStringSet(NotifyDataManager.KEY_INTERCEPT_PKGS, Collections.singleton("com.chat")).commit();
		// The object onBind returns is cast to INotifyRemoteService directly, which only works
		// because the local binder implements that interface.
		INotifyRemoteService binder = (INotifyRemoteService) service.onBind(new Intent());
		assertTrue(binder.isSwitchOn());
		assertTrue(binder.isIntercept("com.chat"));
		assertFalse(binder.isIntercept("com.other"));
		NotifyEntity entity = new NotifyEntity("com.chat", 7, "Hi", "there", 1L);
		binder.postNotifyEntity(entity);
		// assertSame shows the posted entity was stored at the head of the list as the very same
		// object.
		assertSame(entity, NotifyDataManager.getInstance().getNotifyEntities().get(0));
	}

	@Test
	public void checkTypeSixWithPackagesScansTheirLeftoversAndUpdatesTheStrategy() {
		// A leftover data folder for the package is created under external storage so the scan has
		// something to find; mkdirs must report that it created it.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/com.gone.app").mkdirs());
		ArrayList<String> pkgs = new ArrayList<String>(Collections.singletonList("com.gone.app"));
		Intent intent = new Intent().putExtra("service_check_type", 6).putStringArrayListExtra("pkgnames", pkgs);

		// START_STICKY asks the system to restart the service if it is killed.
		assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1));

		assertEquals(AppUninstalledActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// This command gives the strategy keyed "1" a positive last update time.
		assertTrue(StrategyManager.getInstance().getLastUpdateTime("1") > 0);
	}
}
