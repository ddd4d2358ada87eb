/*
 * Maps task classes to enum names in a concurrent map, so registering and lookup can happen on
 * different threads.
 */
package com.ralrobex.spaceplus.base.utils.analytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names under which the scan tasks are reported: the application registers each task class with
 * its name at start, and reporting code looks the name up by class.
 */
public class Analytics {

	public enum AnalyticsTaskName {
		RubbishFileScanTask,
		AdvFolderScanTask,
		ThumbnailScanTask,
		ApkScanTask,
		SysFixedFileScanTask,
		SdCardCacheScanTask,
		SysCacheScanTask,
		BoostScanTask,
		AllThumbnailScanTask
	}

	private static final Map<Class<?>, AnalyticsTaskName> taskNames = new ConcurrentHashMap<Class<?>, AnalyticsTaskName>();

	public static void registerTaskName(Class<?> taskClass, AnalyticsTaskName name) {
		// Registering the same class again replaces its name. ConcurrentHashMap throws
		// NullPointerException for a null class or name.
		taskNames.put(taskClass, name);
	}

	/** The registered name of a task class, or null when it was never registered. */
	public static AnalyticsTaskName getTaskName(Class<?> taskClass) {
		// Looks up the exact class, so a subclass of a registered task gets null, and a null
		// argument throws.
		return taskNames.get(taskClass);
	}
}
