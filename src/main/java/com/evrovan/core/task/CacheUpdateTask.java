/*
 * Holds the state every cache rebuild job shares; a subclass supplies the cache key and its
 * priority rule, and its run() does the rebuild. finish() reports whatever sameWithCache holds at
 * that moment, so setSameWithCache must be called before finish() for the result to be reported.
 */
package com.evrovan.core.task;

/**
 * A job that rebuilds one cached file list (a folder or a category) in fileListCache. The
 * scheduler (manager.TaskManager) asks updatePriority() before it picks the next job, runs the
 * highest priority first (2 the list on screen, 1 lists near it, 0 the rest), then calls
 * finish(), which tells the callback. type is 0 for a folder listing, 1 for a category.
 */
public abstract class CacheUpdateTask implements Runnable {

	private final int type;
	/**
	 * priority and canceled are volatile, so a value written on one thread is seen on another
	 * without locking.
	 */
	private volatile int priority;
	private volatile boolean canceled;
	private boolean sameWithCache;
	private TaskCallback callback;

	public CacheUpdateTask(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public abstract String getCacheKey();

	public abstract void updatePriority();

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	public TaskCallback getCallback() {
		return callback;
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setSameWithCache(boolean sameWithCache) {
		this.sameWithCache = sameWithCache;
	}

	public boolean isSameWithCache() {
		return sameWithCache;
	}

	/** Tells the callback that run() has ended, unless the task was canceled. */
	public void finish() {
		// A canceled task, or one without a callback, ends silently.
		if (callback != null && !canceled) {
			callback.onTaskFinished(this, getCacheKey(), sameWithCache);
		}
	}
}
