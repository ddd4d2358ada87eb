/*
 * Tests that BoostActivity lists the background processes the system reports and frees them when
 * its button is pressed. Robolectric's ActivityManager shadow is filled with four fake processes.
 * MemoryShadow replaces the per-process memory report so each process's size follows from its pid.
 * BoostModule is invoked before the screen is opened and again after cleaning, and the screen
 * receives the starting percentage through the mem_pre extra.
 */
package com.ralrobex.spaceplus.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.app.SpaceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Arrays;

import boost.module.BoostModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SpaceApplication.class, shadows = BoostActivityTest.MemoryShadow.class)
public class BoostActivityTest {

	/** The host's memory report: each process holds its pid times 1000 KB. */
	@Implements(ActivityManager.class)
	public static class MemoryShadow extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				infos[i].dalvikPss = pids[i] * 1000;
			}
			return infos;
		}
	}

	private static ActivityManager.RunningAppProcessInfo process(String name, int pid, int importance) {
		// The package list holds just the process name, which is what the screen shows and kills
		// by.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name});
		info.importance = importance;
		return info;
	}

	@Test
	public void listsAndFreesTheBackgroundProcessesTheHostReports() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Of these four processes, the app's own process and the foreground process are expected
		// to stay out of the list, leaving cached and service.
		shadowOf(am).setProcesses(Arrays.asList(
				process(app.getPackageName(), 1, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
				process("com.example.cached", 10, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
				process("com.example.service", 20, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE),
				process("com.example.top", 30, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
		// Operation 10 on the module must report a true result before the screen is opened.
		assertTrue(new BoostModule().invoke(10, null).getBoolean("result"));

		// mem_pre is passed as a string, and "10" becomes the "About 10%" summary.
		Intent intent = new Intent(app, BoostActivity.class).putExtra("mem_pre", "10");
		BoostActivity activity = Robolectric.buildActivity(BoostActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.boost_list);
		TextView summary = (TextView) activity.findViewById(R.id.boost_summary);
		assertEquals("About 10% of memory can be freed", summary.getText().toString());
		assertEquals(2, list.getCount());
		// 10,000 KB × 1024 = 10,240,000 bytes, which the row shows divided by 1,000,000 as 10.24
		// MB.
		assertEquals("com.example.cached (10.24 MB)", list.getItemAtPosition(0).toString());

		activity.findViewById(R.id.boost_button).performClick();
		// Cached at 10.24 MB plus service at 20,000 KB × 1024 = 20.48 MB gives 30.72 MB from 2
		// apps.
		assertEquals("Freed 30.72 MB from 2 apps", summary.getText().toString());
		// The shadow keeps only the last package passed to killBackgroundProcesses, so service was
		// killed after cached.
		assertEquals("com.example.service", shadowOf(am).getBackgroundPackage());
		// After the clean, operation 3 returns a positive long result.
		assertTrue(new BoostModule().invoke(3, null).getLong("result") > 0);
	}
}
