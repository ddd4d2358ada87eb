/*
 * Keeps a single process-wide list of ad event listeners, created lazily on first use. Each
 * listener is held through a WeakReference, so registering it does not keep it alive. Adding and
 * removing lock on the registry instance, and listeners are matched by object identity.
 */
package com.ralrobex.spaceplus.ad.adver.ad;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 广告事件监听器注册表
 */
public class AdListenerRegistry {

    /**
     * 广告事件监听器
     */
    public static interface Listener {
        void onAdLoaded(AdKey adKey);

        void onAdLoadFailed(AdKey adKey);
    }

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed
     * registry.
     */
    private static volatile AdListenerRegistry instance = null;
    private List<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();

    public static AdListenerRegistry getInstance() {
        // Double-checked locking: the outer check avoids the lock once the instance exists, and
        // the inner check stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (AdListenerRegistry.class) {
                if (instance == null) {
                    instance = new AdListenerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 添加监听器,已存在时不重复添加
     */
    public void addListener(Listener listener) {
        synchronized (this) {
            boolean exists = false;
            Iterator<WeakReference<Listener>> iter = listeners.iterator();
            while (iter.hasNext()) {
                WeakReference<Listener> ref = iter.next();
                if (ref == null) {
                    continue;
                }
                Listener elem = ref.get();
                // Uses identity rather than equals, and a reference whose listener has been
                // collected never matches.
                if (elem != null && elem == listener) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                listeners.add(new WeakReference<Listener>(listener));
            }
        }
    }

    /**
     * 移除监听器
     */
    public void removeListener(Listener listener) {
        synchronized (this) {
            for (WeakReference<Listener> ref : listeners) {
                if (ref == null) {
                    continue;
                }
                Listener elem = ref.get();
                if (elem != null && elem == listener) {
                    // The loop stops right after removing, because advancing the for-each iterator
                    // after the list was modified would throw ConcurrentModificationException.
                    listeners.remove(ref);
                    break;
                }
            }
        }
    }
}
