/*
 * Static checks made before showing ads: whether a cached ad exists for a placement or its
 * fallbacks, and whether a network is connected.
 */
package com.ralrobex.spaceplus.ad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ralrobex.spaceplus.ad.adver.ad.AdKey;
import com.ralrobex.spaceplus.ad.adver.ad.AdManager;
import com.ralrobex.spaceplus.app.SpaceApplication;

public class AdCheckUtil {

	/**
	 * 广告是否开启
	 */
	public static boolean isAdsEnabled() {
		// Returns true unconditionally and ignores AdConfig's switches.
		return true;
	}

	public static boolean hasAdForKey(AdKey adKey){
		// True if either the placement's queue or the public-space queue holds an ad. Each call
		// goes through the manager singleton, which creates it on first use.
		return AdManager.getInstance().getCacheCount(adKey) > 0 || AdManager.getInstance().getCacheCount(AdKey.PUBLIC_SPACE_RESULT_AD_KEY_POSITION1) > 0;
	}

	public static boolean hasAnyAdForKey(AdKey adKey){
		return (AdManager.getInstance().getCacheCount(adKey) > 0
		 || AdManager.getInstance().getCacheCount(AdKey.PUBLIC_SPACE_RESULT_AD_KEY_POSITION1) > 0
		 || AdManager.getInstance().getCacheCount(AdKey.ZHIKE_AD_KEY_POSITION1) > 0
				|| AdManager.getInstance().getCacheCount(AdKey.ZHIKE_AD_KEY_CACHE) > 0);
	}

	/**
	 * 是否联网
	 */
	public static boolean isNetworkConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) SpaceApplication.getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// No active network, or one that is not connected, gives false. Any exception, such as
			// from a null context, is logged and also gives false.
			if (ni != null && ni.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			Log.e("CheckUtil", "SpaceApplication.getContext()", e);
		}
		return false;
	}



}
