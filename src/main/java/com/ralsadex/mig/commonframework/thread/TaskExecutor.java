/*
 * One cached thread pool serves all callers: idle threads are reused, and new ones are created
 * whenever all are busy, with no limit on their number.
 */
package com.ralsadex.mig.commonframework.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background executor of the framework: runs each task on a pooled worker thread.
 */
public class TaskExecutor {

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
