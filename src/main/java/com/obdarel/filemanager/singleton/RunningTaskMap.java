/*
 * Keeps running TaskInfo objects in a concurrent map keyed by getTaskId, so threads can add,
 * remove and look up tasks without locking; a second put with the same id replaces the first.
 */
package com.obdarel.filemanager.singleton;

import com.obdarel.filemanager.utils.TaskInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The file tasks running now, by task id. destroy() drops the registry with its tasks.
 */
public class RunningTaskMap {

	private static RunningTaskMap instance;

	private final Map<Long, TaskInfo> tasks = new ConcurrentHashMap<Long, TaskInfo>();

	private RunningTaskMap() {
	}

	public static synchronized RunningTaskMap getInstance() {
		if (instance == null) {
			instance = new RunningTaskMap();
		}
		return instance;
	}

	/**
	 * Empties the map before dropping it, so code still holding the old instance sees no tasks;
	 * the next getInstance starts a new, empty registry.
	 */
	public static synchronized void destroy() {
		if (instance != null) {
			instance.tasks.clear();
			instance = null;
		}
	}

	public void put(TaskInfo task) {
		tasks.put(task.getTaskId(), task);
	}

	public void remove(TaskInfo task) {
		tasks.remove(task.getTaskId());
	}

	public TaskInfo get(long taskId) {
		return tasks.get(taskId);
	}

	public boolean isEmpty() {
		return tasks.isEmpty();
	}

	public int size() {
		return tasks.size();
	}
}
