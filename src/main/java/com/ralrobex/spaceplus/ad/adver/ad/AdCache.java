/*
 * Keeps one first-in first-out queue of AdInfo per registered key string. peekAd, pollAd and
 * getCount lock on the cache object. registerKeys takes no lock, and AdManager calls it in its
 * constructor before the expiry thread starts.
 */
package com.ralrobex.spaceplus.ad.adver.ad;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 广告缓存
 */
public class AdCache {

	private static final String TAG = AdConfig.TAG;

	private HashMap<String, Queue<AdInfo>> queues = new HashMap<>();

	public void registerKeys(String[] keys) {
		for (String key : keys) {
			// A key seen twice keeps its first queue and that queue's contents.
			if (!queues.containsKey(key)) {
				queues.put(key, new LinkedList<AdInfo>());
			}
		}
	}

	/**
	 * 读取队列中的广告
	 */
	public AdInfo peekAd(String adKey) {
		synchronized (this) {
			Queue<AdInfo> queue = queues.get(adKey);
			// An unregistered key gives null here and 0 from getCount.
			if (queue == null) {
				return null;
			}
			return queue.peek();
		}
	}

	/**
	 * 从缓存队列中获取一个广告
	 *
	 */
	public AdInfo pollAd(String adKey) {
		synchronized (this) {
			Queue<AdInfo> queue = queues.get(adKey);
			if (queue == null) {
				return null;
			}
			return queue.poll();
		}
	}

	public int getCount(String key) {
		synchronized (this) {
			Queue<AdInfo> queue = queues.get(key);
			if (queue == null) {
				return 0;
			}
			return queue.size();
		}
	}

}
