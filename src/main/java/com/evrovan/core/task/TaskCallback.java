/*
 * Single-method listener that CacheUpdateTask.finish calls for every job that has a callback and
 * was not canceled.
 */
package com.evrovan.core.task;

/**
 * Told when a cache task has run: the key it refreshed (a folder path or a category number) and
 * whether the new list equals the one cached before, so a screen can skip redrawing.
 */
public interface TaskCallback {
	void onTaskFinished(CacheUpdateTask task, String cacheKey, boolean sameWithCache);
}
