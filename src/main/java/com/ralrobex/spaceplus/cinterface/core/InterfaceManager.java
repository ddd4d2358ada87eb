/*
 * A static holder filled at start through init and setViewImpl. Until those run, both getters
 * return null.
 */
package com.ralrobex.spaceplus.cinterface.core;

import android.content.Context;

import com.ralrobex.spaceplus.base.view.ViewInterfaceImpl;

/**
 * Holds what the app hands the modules at start: the application context and the view
 * implementation.
 */
public class InterfaceManager {

	private static Context context;
	private static ViewInterfaceImpl viewImpl;

	public static void init(Context ctx) {
		// Keeps the application context rather than ctx itself, so an activity passed in is not
		// held for the app's lifetime.
		context = ctx.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static void setViewImpl(ViewInterfaceImpl impl) {
		viewImpl = impl;
	}

	public static ViewInterfaceImpl getViewImpl() {
		return viewImpl;
	}
}
