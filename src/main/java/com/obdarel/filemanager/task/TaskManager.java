/*
 * Keeps at most one cancellable Task per tag in a static map, with every method locked on the
 * class. putTask cancels the job it displaces. removeTask lets a finishing job remove itself
 * without removing a newer one that already replaced it. HashMap accepts null as a key, so null is
 * a valid tag.
 */
package com.obdarel.filemanager.task;

import java.util.HashMap;
import java.util.Map;

/**
 * The background jobs of the list screens that a newer one replaces, by tag: the folder counting
 * of the recents page runs under the null tag, and refresh() cancels it before starting again.
 */
public class TaskManager {

	/** A job that can be stopped. */
	public interface Task {
		void cancel();
	}

	private static final Map<Object, Task> tasks = new HashMap<Object, Task>();

	/** The job kept under tag (null for the list screens' current one); remove drops it. */
	public static synchronized Task getTask(Object tag, boolean remove) {
		return remove ? tasks.remove(tag) : tasks.get(tag);
	}

	/** Keeps task under tag, cancelling the one it replaces. */
	public static synchronized void putTask(Object tag, Task task) {
		Task old = tasks.put(tag, task);
		// The identity check keeps a job that is put again under its own tag from cancelling
		// itself.
		if (old != null && old != task) {
			old.cancel();
		}
	}

	/** Drops task from under tag when it is still the one kept there. */
	public static synchronized void removeTask(Object tag, Task task) {
		// Compares by identity, so a different Task object under the same tag is left in place.
		if (tasks.get(tag) == task) {
			tasks.remove(tag);
		}
	}
}
