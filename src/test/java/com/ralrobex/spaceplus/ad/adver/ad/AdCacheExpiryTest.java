/*
 * Tests that an ad's lifetime in AdCache runs from its creation, on the clock Robolectric's
 * ShadowSystemClock controls. offer() puts an AdInfo into a registered key's queue by reflection,
 * and serve() repeats the expiry pass. With these, the cache's peek, poll and count are checked
 * before and after a clock advance.
 */
package com.ralrobex.spaceplus.ad.adver.ad;

import static org.junit.Assert.*;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Queue;

@RunWith(RobolectricTestRunner.class)
public class AdCacheExpiryTest {
    private static final String KEY = AdKey.PUBLIC_SPACE_RESULT_AD_KEY_POSITION1.getKey();

    /** AdCache has no add method; reach its queue the way a filler would. */
    @SuppressWarnings("unchecked")
    private static void offer(AdCache cache, String key, AdInfo info) throws Exception {
        // "queues" holds a queue per registered key, so registerKeys must run first or get(key)
        // returns null and offer throws.
        Field f = AdCache.class.getDeclaredField("queues");
        f.setAccessible(true);
        ((Map<String, Queue<AdInfo>>) f.get(cache)).get(key).offer(info);
    }

    /** The expiry pass of AdManager.ExpiredHandler: drop the head if expired, else serve it. */
    private static AdInfo serve(AdCache cache, String key) {
        AdInfo head = cache.peekAd(key);
        if (head != null && head.isExpired()) {
            cache.pollAd(key);
            return null;
        }
        return head;
    }

    /**
     * The anonymous CleanerNativeAd supplies only the lifetime, which AdInfo reads through
     * nativeAd to decide expiry.
     */
    private static AdInfo ad(final long lifetimeMs) {
        AdInfo info = new AdInfo();
        info.adKey = AdKey.fromKey(KEY);
        info.nativeAd = new CleanerNativeAd() {
            @Override public long getCacheDuration() { return lifetimeMs; }
        };
        return info;
    }

    @Test
    public void adWithinLifetimeIsServedExpiredOneIsDropped() throws Exception {
        AdCache cache = new AdCache();
        cache.registerKeys(AdKey.getAllKeys());
        AdInfo info = ad(60_000L);
        offer(cache, KEY, info);

        assertSame(info, serve(cache, KEY));
        assertEquals(1, cache.getCount(KEY));
        assertTrue(info.getRemainingTime() > 0);

        // Advancing exactly the 60,000 ms lifetime already makes the ad expired, so serve() drops
        // it and the count falls to 0.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertTrue(info.isExpired());
        assertNull(serve(cache, KEY));
        assertEquals(0, cache.getCount(KEY));
        // Polling a key that was never registered yields null.
        assertNull(cache.pollAd("unregistered"));
    }

    @Test
    public void lifetimeCountsFromCreation() {
        // The clock moves two hours before the ad exists, so a fresh ad with a one-minute lifetime
        // must not count that time.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        AdInfo fresh = ad(60_000L);
        assertFalse(fresh.isExpired());
    }
}
