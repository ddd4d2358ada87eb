/*
 * Executes a request by moving it through RUNNING and FAILURE with the no-fill error, then
 * dispatching it. compareTo orders the waiting queue.
 */
package com.ralrobex.spaceplus.ad.adver.request;

/**
 * Runs one ad request. Ad networks are not part of this build, so the load stands in for them:
 * every load ends as "no fill" (error 3), which the request then retries or drops by its rules.
 * Waiting tasks are taken by priority (highest first), then in the order they were made.
 */
public class AdRequestTask extends RequestTask {

    /** The error a load without any ad network gives. */
    public static final int ERROR_NO_FILL = 3;

    @Override
    public void run() {
        request.setStatus(Request.Status.RUNNING);
        request.onError(ERROR_NO_FILL);
        // FAILURE is set before dispatch, so dispatch always sees the final status.
        request.setStatus(Request.Status.FAILURE);
        request.dispatch();
    }

    @Override
    public int compareTo(RequestTask other) {
        // Comparing other to this reverses the order so higher priority sorts first. For equal
        // priorities, a task with sequence 5 comes before one with 7.
        int byPriority = other.request.getPriority().compareTo(request.getPriority());
        return byPriority != 0 ? byPriority : request.getSequence().compareTo(other.request.getSequence());
    }
}
