/*
 * The immutable result of a delete task, carrying one flag that cannot change after it is posted.
 */
package com.ralrobex.spaceplus.eventbus;

/**
 * Posted on the main thread when a delete task has ended; success is false when any file could
 * not be deleted.
 */
public class DeleteEvent {

	private final boolean success;

	public DeleteEvent(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
