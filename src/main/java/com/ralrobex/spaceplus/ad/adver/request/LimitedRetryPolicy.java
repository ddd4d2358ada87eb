/*
 * Counts retries against a fixed cap, and each true answer from shouldRetry uses one up.
 */
package com.ralrobex.spaceplus.ad.adver.request;

/**
 * Allows a request a fixed number of retries (a rerun after a pause counts as one).
 */
public class LimitedRetryPolicy implements RetryPolicy {

    private final int maxRetries;
    private int retries;

    public LimitedRetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public synchronized boolean shouldRetry() {
        // With maxRetries 2, calls return true, true, then false from then on. The counter never
        // resets.
        if (retries < maxRetries) {
            retries++;
            return true;
        }
        return false;
    }
}
