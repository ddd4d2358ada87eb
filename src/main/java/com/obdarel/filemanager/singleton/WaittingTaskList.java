package com.obdarel.filemanager.singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * The file tasks waiting for a running one to end, in order. destroy() drops the list with its
 * tasks. Grows with the file engine.
 */
public class WaittingTaskList {

	private static WaittingTaskList instance;

	private final List<Object> tasks = new ArrayList<Object>();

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
}
