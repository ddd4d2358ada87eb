/*
 * Holds one process-wide first-in, first-out queue of TaskInfo jobs: callers add() tasks while
 * another job runs and later poll() them oldest first. The singleton is created lazily under the
 * class lock, while list operations lock on the list itself, so the two locks are separate. After
 * destroy(), the next getInstance() builds a fresh, empty queue.
 */
package com.obdarel.filemanager.singleton;

import com.obdarel.filemanager.utils.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The file tasks waiting for a running one to end, in order. clearAll() drops the waiting tasks
 * so they never run (the user cancelled); destroy() drops the list.
 */
public class WaittingTaskList {

	private static WaittingTaskList instance;

	private final List<TaskInfo> tasks = new ArrayList<TaskInfo>();

	private WaittingTaskList() {
	}

	public static synchronized WaittingTaskList getInstance() {
		if (instance == null) {
			instance = new WaittingTaskList();
		}
		return instance;
	}

	public static synchronized void destroy() {
		if (instance != null) {
			instance.tasks.clear();
			instance = null;
		}
	}

	/**
	 * Goes through getInstance(), so calling this after destroy() creates a new, empty instance
	 * rather than failing.
	 */
	public static void clearAll() {
		WaittingTaskList list = getInstance();
		synchronized (list.tasks) {
			list.tasks.clear();
		}
	}

	public void add(TaskInfo task) {
		synchronized (tasks) {
			tasks.add(task);
		}
	}

	/** Takes the oldest waiting task off the list; null when none waits. */
	public TaskInfo poll() {
		synchronized (tasks) {
			return tasks.isEmpty() ? null : tasks.remove(0);
		}
	}

	public boolean isEmpty() {
		synchronized (tasks) {
			return tasks.isEmpty();
		}
	}

	public int size() {
		synchronized (tasks) {
			return tasks.size();
		}
	}
}
