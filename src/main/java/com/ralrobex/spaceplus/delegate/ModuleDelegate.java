/*
 * Acts as both registry and dispatcher. register fills one static map shared by all callers, and
 * startModule and invoke look up the key and pass the call on unchanged. A module must be
 * registered before any call for its key, or getModule throws DelegateException.
 */
package com.ralrobex.spaceplus.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatcher between the modules: each module registers under a key
 * ("com.ralrobex.spaceplus.module.junk", ...), and callers start its pages or invoke its ops
 * by key and op code without depending on the module's classes.
 */
public class ModuleDelegate {

	private static final ModuleDelegate instance = new ModuleDelegate();
	/**
	 * ConcurrentHashMap lets modules register while other threads dispatch. Registering again with
	 * the same key replaces the earlier module.
	 */
	private static final Map<String, DelegateModule> modules = new ConcurrentHashMap<String, DelegateModule>();

	private ModuleDelegate() {
	}

	public static ModuleDelegate getInstance() {
		return instance;
	}

	public static void register(String key, DelegateModule module) {
		modules.put(key, module);
	}

	public static boolean isRegistered(String key) {
		return modules.containsKey(key);
	}

	public void startModule(String key, int action, Bundle data, Context context) throws DelegateException {
		getModule(key).startModule(action, data, context);
	}

	public Bundle invoke(String key, int action, Bundle args) throws DelegateException {
		return getModule(key).invoke(action, args);
	}

	/**
	 * A module's start: opens the screen of intent with the Bundle's "flags", in a new task when
	 * context is not an activity.
	 */
	public static void startScreen(Context context, Intent intent, Bundle data) {
		if (data != null) {
			// getInt gives 0 when "flags" is missing, and adding 0 changes nothing.
			intent.addFlags(data.getInt("flags"));
		}
		if (!(context instanceof Activity)) {
			// Android refuses to start an activity from a non-activity context, such as the
			// application, unless it goes into a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private DelegateModule getModule(String key) throws DelegateException {
		// A null key becomes the missing-module error, because ConcurrentHashMap.get rejects null
		// keys.
		DelegateModule module = key == null ? null : modules.get(key);
		if (module == null) {
			throw new DelegateException("No module registered for " + key);
		}
		return module;
	}
}
