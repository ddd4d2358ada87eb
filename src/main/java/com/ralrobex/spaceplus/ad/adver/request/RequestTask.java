package com.ralrobex.spaceplus.ad.adver.request;

/**
 * Comparable so it can wait in requestExecutor's PriorityBlockingQueue, which orders tasks by
 * compareTo.
 */
public abstract class RequestTask implements Comparable<RequestTask>, Runnable {
    /** The request this task runs, set when the request is made. */
    protected Request request;

    void attach(Request request) {
        this.request = request;
    }
}
