/*
 * A Handler bound to the main looper that keeps the latest TaskInfo from each message and reposts
 * it to the registered ResultCallback. handleMessage may run off the main thread, so it only
 * stores the result and posts; lastResult and callback are volatile so that either thread sees the
 * latest value.
 */
package com.obdarel.filemanager.singleton;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdarel.filemanager.FileBrowserCallback;
import com.obdarel.filemanager.utils.TaskInfo;

/**
 * Receives the results of file tasks for the screen that shows them (app.selectionTracker): each
 * message carries a TaskInfo under "TASKRESULT" (the task at its start and end, 24 for progress,
 * 25 for an error). The result notifier calls handleMessage on the engine's thread; the screen's
 * ResultCallback is told on the main thread.
 */
public class SelectionTracker extends Handler {

	public interface ResultCallback {
		void onTaskResult(TaskInfo result);
	}

	private volatile TaskInfo lastResult;
	private volatile ResultCallback callback;

	public SelectionTracker() {
		super(Looper.getMainLooper());
	}

	/** A tracker for a screen's browser, which is told the results when it takes them. */
	public static SelectionTracker getInstance(FileBrowserCallback browser) {
		// Each call makes a new tracker. A browser that is not a ResultCallback gets one that only
		// keeps lastResult.
		SelectionTracker tracker = new SelectionTracker();
		if (browser instanceof ResultCallback) {
			tracker.setResultCallback((ResultCallback) browser);
		}
		return tracker;
	}

	public void setResultCallback(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		// Messages without a TaskInfo under the key are ignored and leave lastResult unchanged.
		if (data != null && data.getSerializable("TASKRESULT") instanceof TaskInfo) {
			final TaskInfo result = (TaskInfo) data.getSerializable("TASKRESULT");
			lastResult = result;
			// Read once, so a callback swapped in afterwards does not change who gets this result;
			// with no callback set the result is only stored.
			final ResultCallback target = callback;
			if (target != null) {
				post(new Runnable() {
					@Override
					public void run() {
						target.onTaskResult(result);
					}
				});
			}
		}
	}

	/** The last task result received, null before the first. */
	public TaskInfo getLastResult() {
		return lastResult;
	}
}
