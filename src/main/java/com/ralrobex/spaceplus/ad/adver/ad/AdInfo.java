/*
 * Pairs a native ad with its placement and stamps its creation time on the elapsed-realtime clock,
 * which keeps counting through device sleep. Expiry uses the ad's own cache duration, or 55
 * minutes (3,300,000 ms) when no ad is set.
 */
package com.ralrobex.spaceplus.ad.adver.ad;

import android.os.SystemClock;

public class AdInfo {

	public AdKey adKey;

	public CleanerNativeAd nativeAd;

	private long createTime = SystemClock.elapsedRealtime();

	public boolean isExpired() {
		boolean expired;
		if (nativeAd != null) {
			expired = SystemClock.elapsedRealtime() - createTime >= nativeAd.getCacheDuration();
		} else {
			expired = SystemClock.elapsedRealtime() - createTime >= 55 * 60 * 1000;
		}
		return expired;
	}

	@Override
	public String toString() {
		String toString ="toStringError";
		try {
			toString = "AdInfo{" +
					"adKey=" + adKey +
					", mNativeAd=" + nativeAd +
					", lastCreateTime=" + createTime +
					'}';
		} catch (Exception e) {

		}
		return toString;
	}

	/**
	 * 获取广告距离过期的剩余时间
	 *
	 * @return ms
	 */
	public long getRemainingTime() {
		// Example: an ad created at 1,000,000 ms with no native ad, asked at 2,000,000 ms, gives
		// 2,300,000 ms; the value turns negative once isExpired is true.
		if (nativeAd != null) {
			return createTime + nativeAd.getCacheDuration() - SystemClock.elapsedRealtime();
		} else {
			return createTime + 55 * 60 * 1000 - SystemClock.elapsedRealtime();
		}
	}

}
