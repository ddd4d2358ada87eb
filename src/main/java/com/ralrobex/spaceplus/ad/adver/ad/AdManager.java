/*
 * Lazily built singleton that owns the AdCache and registers a queue for every AdKey string. When
 * NetworkConfig is enabled, it starts a background HandlerThread whose ExpiredHandler drops
 * expired heads of the public-space queue and then reschedules itself. Count queries lock the
 * manager first and then the cache.
 */
package com.ralrobex.spaceplus.ad.adver.ad;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import space.network.config.NetworkConfig;

public class AdManager {

	/**
	 * volatile makes the instance written inside the lock visible to the unlocked first check in
	 * getInstance.
	 */
	private static volatile AdManager instance;
	private List<AdInfo> adInfoList = new ArrayList<>();
	private HashMap<AdKey, AdInfo> adInfoMap = new HashMap<>();
	private final AdCache cache = new AdCache();
	private static final String TAG = AdConfig.TAG;
	private ExpiredHandler expireHandler;


	private AdManager() {
		// Queues are registered before the expiry thread exists, because registerKeys takes no
		// lock.
		cache.registerKeys(AdKey.getAllKeys());
		if (NetworkConfig.isEnabled()) {
			ExpiredCheckThread checkExpiredThread = new ExpiredCheckThread();
			// The thread must be started before getLooper(), which waits for the thread's looper
			// and returns null for a thread that was never started.
			checkExpiredThread.start();
			expireHandler = new ExpiredHandler(checkExpiredThread.getLooper(), this);
			// The first check runs 55 minutes after construction. Without NetworkConfig enabled,
			// no handler exists and no expiry runs.
			expireHandler.sendEmptyMessageDelayed(ExpiredHandler.CHECK, ExpiredHandler.DELAY);
		}
	}

	public static AdManager getInstance() {
		if (instance == null) {
			synchronized (AdManager.class) {
				if (instance == null) {
					instance = new AdManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 处理页面的广告加载请求
	 *
	 * @param pageId 广告页面的类型id
	 */
	public void loadAdsForPage(int pageId ) {

		if (DebugConfig.isDebug()) {
			NLog.i(TAG, "收到模块加载请求，页面id是 %s", pageId);
			NLog.i(TAG, "check adsdk config");
		}
		if (AdConfig.isAdvertisementEnabled()) {
			AdKey[] adKeys = AdKey.getKeysForType(pageId);
			if (adKeys != null) {
				for (int i = 0; i < adKeys.length; i++) {
					AdKey key  = adKeys[i];
				}
			}
		}

		if (DebugConfig.isDebug()) {
			NLog.i(TAG, "load public key ready");
		}

		// The switch defaults to 1, so the public-ad message is logged unless the switch is set to
		// 0.
		int openCache = FeatureSwitch.getInt(SpaceApplication.getInstance(), "filemanager_public_cache_ad_open", 1);
		if(openCache != 0){
			NLog.e("filemanagertest_adsdk", "When you load home ads, low priority public ads are loaded");
		}
	}

	/**
	 * 用于获取对应页面的广告数量
	 */
	public synchronized int getCacheCount(AdKey key) {
		// Counts by the key's unit string, so a null key throws NullPointerException.
		return cache.getCount(key.getKey());
	}

	public synchronized int getCacheCountByName(String adKeyId) {
		return cache.getCount(adKeyId);
	}

	/**
	 * Runs on the expiry thread's looper. Each CHECK message makes one pass and sends exactly one
	 * next message.
	 */
	static class ExpiredHandler extends Handler {
		private final static int CHECK = 1;
		private final static long DELAY = 55 * 60 * 1000;
		private final AdManager manager;

		ExpiredHandler(Looper looper, AdManager manager) {
			super(looper);
			this.manager = manager;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == CHECK) {

				if (DebugConfig.isDebug()) {
					NLog.i(TAG, "執行過期檢查");
				}

				// The next check runs at the earliest remaining lifetime among queue heads, capped
				// at 55 minutes, or at once after a removal. For example, an ad with 600,000 ms left
				// schedules the next check in 10 minutes.
				long delay = DELAY;

				// Only public-space placements are scanned, and at most one expired ad is removed
				// per key in each pass.
				for (AdKey key : AdKey.getPublicSpaceKeys()) {
					AdInfo adInfo = manager.cache.peekAd(key.getKey());
					if (adInfo != null) {
						if (adInfo.isExpired()) {
							//从队列中删除过期的广告
							manager.cache.pollAd(key.getKey());
							// The next pass runs at once and looks at the ad behind it.
							delay = 0;
							if (DebugConfig.isDebug()) {
								NLog.i(TAG, "广告过期删除广告 adinfo =" + adInfo);
							}
						} else {
							long remain = adInfo.getRemainingTime();
							// A head that has not expired has positive remaining time, so the
							// delay stays above zero on this branch.
							if (delay > remain) {
								delay = remain;
							}
						}
					}
				}

				if (DebugConfig.isDebug()) {
					NLog.i(TAG, "發送過期檢查請求，在時間" + delay / 1000 + "秒後執行");
				}

				//延迟下次过期检查
				sendEmptyMessageDelayed(CHECK, delay);

			}
		}
	}

	private static class ExpiredCheckThread extends HandlerThread {

		ExpiredCheckThread() {
			super("CheckExpiredThread", Process.THREAD_PRIORITY_BACKGROUND);
		}

	}

}
