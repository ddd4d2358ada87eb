/*
 * A process-wide singleton holding one timestamp: onSystemDialogClosed records the current time
 * and getLastClosedTime reads it.
 */
package com.ralrobex.spaceplus.util;

/**
 * Remembers when the system dialogs were last closed by the home or recent-apps key, so pages
 * can tell how long the user has been away.
 */
public class SystemDialogHandler {

	private static final SystemDialogHandler instance = new SystemDialogHandler();

	/**
	 * The field is volatile so a time written on one thread is seen at once by reads on another,
	 * and -1 means no close has been recorded.
	 */
	private volatile long lastClosedTime = -1;

	private SystemDialogHandler() {
	}

	public static SystemDialogHandler getInstance() {
		return instance;
	}

	public void onSystemDialogClosed() {
		lastClosedTime = System.currentTimeMillis();
	}

	/** Time of the last close, -1 if none since the process started. */
	public long getLastClosedTime() {
		return lastClosedTime;
	}
}
