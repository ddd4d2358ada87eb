/*
 * Keeps the process-wide application in a static field set as early as attachBaseContext. It also
 * offers the current process name and a main-thread Handler that is made lazily and shared.
 */
package com.ralrobex.spaceplus.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralsadex.mig.commonframework.base.BaseApplication;

/**
 * Base application of the space modules: keeps the process-wide instance and context.
 */
public class SpaceApplication extends BaseApplication {

	private static SpaceApplication sInstance;
	private static Handler sMainHandler;

	/** True while the flashlight page is alive. */
	public static boolean flashLightShowing;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set here as well as in onCreate, so getInstance is non-null for code that runs before
		// onCreate, such as content providers.
		sInstance = this;
	}

	@Override
	public void onCreate() {
		// Assigned before super.onCreate so that BaseApplication's startup code can already reach
		// the instance.
		sInstance = this;
		super.onCreate();
	}

	public static SpaceApplication getInstance() {
		return sInstance;
	}

	public static Context getContext() {
		// Gives null until attachBaseContext has run.
		return sInstance == null ? null : sInstance.getApplicationContext();
	}

	public static Context getAppContext() {
		return getContext();
	}

	public String getCurrentProcessName() {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			// Picks the entry whose pid matches this process. If the list is null or has no match,
			// the package name is returned.
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return getPackageName();
	}

	public Handler getMainHandler() {
		// Created on first call and kept in a static field. Any Handler built on the main looper
		// posts to the main thread.
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}
}
