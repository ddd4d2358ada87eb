/*
 * Reads two module switches through the application context, one for ads overall and one for App
 * Lock ads, calling ModuleSwitch afresh on every query.
 */
package com.ralrobex.spaceplus.ad.adver.ad;

import com.ralrobex.spaceplus.ModuleSwitch;
import com.ralrobex.spaceplus.app.SpaceApplication;

public class AdConfig {

	public static final String TAG = AdConfig.class.getSimpleName();

	/**
	 * 广告是否开启
	 */
	public static boolean isAdvertisementEnabled() {
		return ModuleSwitch.isEnabled(SpaceApplication.getContext(), "advertisement");
	}

	/**
	 * App锁 广告是否开启
	 */
	public static boolean isAppLockAdEnabled() {
		return ModuleSwitch.isEnabled(SpaceApplication.getContext(), "appLock_advertisement");
	}
}
