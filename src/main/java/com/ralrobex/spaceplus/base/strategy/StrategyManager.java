/*
 * Singleton over the "space_strategy" preferences. update stores the current time under a
 * per-trigger key and records the trigger as the last one. getLastUpdateTime reads that time back.
 */
package com.ralrobex.spaceplus.base.strategy;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrobex.spaceplus.app.SpaceApplication;

/**
 * Bookkeeping of the strategy triggers: each update records which trigger fired ("1" the
 * background service, "2" a network change, "3" a power change) and when, so strategies can ask
 * how long ago the last one ran.
 */
public class StrategyManager {

	public static final String TRIGGER_SERVICE = "1";
	public static final String TRIGGER_NETWORK = "2";
	public static final String TRIGGER_POWER = "3";

	private static final String PREFS_NAME = "space_strategy";

	private static StrategyManager instance;

	private StrategyManager() {
	}

	public static synchronized StrategyManager getInstance() {
		if (instance == null) {
			instance = new StrategyManager();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		// SpaceApplication.getContext must be non-null before any call.
		return SpaceApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void update(String trigger) {
		// The key is "last_update_" plus the trigger, for example "last_update_2" for a network
		// change. Both values go in one apply, so they are committed together.
		prefs().edit().putLong("last_update_" + trigger, System.currentTimeMillis())
				.putString("last_trigger", trigger).apply();
	}

	/** When the trigger last fired, 0 if never. */
	public long getLastUpdateTime(String trigger) {
		// A return of 0 makes the current time minus it the whole epoch span, so a trigger that
		// never fired looks long overdue.
		return prefs().getLong("last_update_" + trigger, 0);
	}
}
