package com.ralrobex.spaceplus.ad.adver.request;

/**
 * Comparable so it can wait in requestExecutor's PriorityBlockingQueue, which orders tasks by
 * compareTo.
 */
public abstract class RequestTask implements Comparable<RequestTask>, Runnable {
}
