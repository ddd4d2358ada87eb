/*
 * An immutable pair of a refresh flag and the destination folder. Subscribers can compare the path
 * with the folder they show before listing it again.
 */
package com.ralrobex.spaceplus.eventbus;

/**
 * Posted on the main thread when a paste has put files into a folder: enter is true when the
 * folder shown (app.selectedPath) should be listed again.
 */
public class ScanEvent {

	private final boolean enter;
	private final String path;

	public ScanEvent(boolean enter, String path) {
		this.enter = enter;
		this.path = path;
	}

	public boolean isEnter() {
		return enter;
	}

	/** The folder the files went into. */
	public String getPath() {
		return path;
	}
}
