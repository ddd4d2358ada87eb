/*
 * Keeps a waiting list of cache tasks and drains it on one worker thread. Every addTask queues one
 * runNext, and each runNext takes the highest-priority waiting task, runs it, then posts its
 * finish call to the main thread. The list, not the executor queue, decides what runs, so a
 * runNext may find the list already emptied by a replacement or by cancelAll and then does
 * nothing.
 */
package com.obdarel.filemanager.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.core.task.CacheUpdateTask;
import com.evrovan.core.task.CategoryCacheUpdateTask;
import com.evrovan.core.task.FileCacheUpdateTask;
import com.evrovan.core.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Schedules the cache tasks (app.taskManager): folder listings and category lists are rebuilt
 * on one worker thread, the list on screen first. Before each pick every waiting task works out
 * its priority again (the screen may have moved on); a task for a key already waiting replaces
 * the waiting one. The task's callback is told on the main thread.
 */
public class TaskManager {

	private final Context context;
	private final List<CacheUpdateTask> waiting = new ArrayList<CacheUpdateTask>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public TaskManager(Context context) {
		this.context = context;
	}

	/** Rebuilds the cached listing of a folder. */
	public void updateFileCache(String path, TaskCallback callback) {
		addTask(new FileCacheUpdateTask(context, path, callback));
	}

	/** Rebuilds the cached list of a category number. */
	public void updateCategoryCache(int category, TaskCallback callback) {
		addTask(new CategoryCacheUpdateTask(context, category, callback));
	}

	public void addTask(CacheUpdateTask task) {
		synchronized (waiting) {
			// Walks backwards so that remove(i) does not skip the element after a removed one. A
			// waiting task with a null cache key is never replaced.
			for (int i = waiting.size() - 1; i >= 0; i--) {
				CacheUpdateTask old = waiting.get(i);
				if (old.getClass() == task.getClass() && old.getCacheKey() != null
						&& old.getCacheKey().equals(task.getCacheKey())) {
					old.cancel();
					waiting.remove(i);
				}
			}
			waiting.add(task);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				runNext();
			}
		});
	}

	/** Cancels every waiting task. */
	public void cancelAll() {
		synchronized (waiting) {
			for (CacheUpdateTask task : waiting) {
				task.cancel();
			}
			waiting.clear();
		}
	}

	public int getWaitingCount() {
		synchronized (waiting) {
			return waiting.size();
		}
	}

	private void runNext() {
		CacheUpdateTask next = null;
		synchronized (waiting) {
			for (CacheUpdateTask task : waiting) {
				task.updatePriority();
				// Strict > keeps the earliest-added task on a tie. Example: priorities 2, 5, 5
				// pick the first 5.
				if (next == null || task.getPriority() > next.getPriority()) {
					next = task;
				}
			}
			// With an empty list next is null, and remove(null) changes nothing.
			waiting.remove(next);
		}
		if (next == null) {
			return;
		}
		final CacheUpdateTask done = next;
		try {
			done.run();
		} catch (RuntimeException e) {
			android.util.Log.e("TaskManager", "cache task failed: " + done, e);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				done.finish();
			}
		});
	}
}
