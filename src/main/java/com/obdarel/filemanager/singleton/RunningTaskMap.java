package com.obdarel.filemanager.singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The file tasks running now, by task id. destroy() drops the registry with its tasks. Grows
 * with the file engine.
 */
public class RunningTaskMap {

	private static RunningTaskMap instance;

	private final Map<Long, Object> tasks = new ConcurrentHashMap<Long, Object>();

	private RunningTaskMap() {
	}

	public static synchronized RunningTaskMap getInstance() {
		if (instance == null) {
			instance = new RunningTaskMap();
		}
		return instance;
	}

	public static synchronized void destroy() {
		if (instance != null) {
			instance.tasks.clear();
			instance = null;
		}
	}
}
