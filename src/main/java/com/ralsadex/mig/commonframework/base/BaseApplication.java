/*
 * Stores the application instance in a static field as early as attachBaseContext, so getContext
 * works even in code run before onCreate. onCreate sets it again before calling super.
 */
package com.ralsadex.mig.commonframework.base;

import android.app.Application;
import android.content.Context;

/**
 * Application base of the common framework: keeps the application context for framework code
 * that has no context of its own.
 */
public class BaseApplication extends Application {

	private static Context sContext;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		sContext = this;
	}

	@Override
	public void onCreate() {
		sContext = this;
		super.onCreate();
	}

	public static Context getContext() {
		return sContext;
	}
}
