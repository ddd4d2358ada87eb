/*
 * Decides whether Request.dispatch resubmits a failed or paused request.
 */
package com.ralrobex.spaceplus.ad.adver.request;

public interface RetryPolicy {
    boolean shouldRetry();
}
