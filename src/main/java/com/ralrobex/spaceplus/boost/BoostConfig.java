/*
 * A singleton preferences holder: getPreferences opens the file from the application context on
 * first use, and the getLong and putLong helpers inherited from BasePrefs read and write through
 * it.
 */
package com.ralrobex.spaceplus.boost;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.main.prefs.BasePrefs;

/**
 * The boost module's stored times, in the private "boost_config" preferences file: the first
 * run of the app and the last boost. 0 means not recorded yet.
 */
public class BoostConfig extends BasePrefs {

	private static final BoostConfig instance = new BoostConfig();
	private SharedPreferences prefs;

	private BoostConfig() {
	}

	public static BoostConfig getInstance() {
		return instance;
	}

	@Override
	public SharedPreferences getPreferences() {
		// The file is opened on the first call rather than when the static instance is created, so
		// building the instance does not touch SpaceApplication's context.
		if (prefs == null) {
			prefs = SpaceApplication.getContext().getSharedPreferences("boost_config", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	/**
	 * Returns 0 until setFirstRunTime has stored a value.
	 */
	public long getFirstRunTime() {
		return getLong("first_run_time", 0L);
	}

	public void setFirstRunTime(long time) {
		putLong("first_run_time", time);
	}

	/**
	 * Returns 0 until a boost has called setLastBoostTime.
	 */
	public long getLastBoostTime() {
		return getLong("last_boost_time", 0L);
	}

	public void setLastBoostTime(long time) {
		putLong("last_boost_time", time);
	}
}
