package com.obdarel.filemanager.singleton;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdarel.filemanager.utils.TaskInfo;

/**
 * Receives the results of file tasks for the screen that shows them (app.cacheManager): each
 * message carries a TaskInfo under "TASKRESULT". Grows with the file engine.
 */
public class SelectionTracker extends Handler {

	private TaskInfo lastResult;

	public SelectionTracker() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		if (data != null && data.getSerializable("TASKRESULT") instanceof TaskInfo) {
			lastResult = (TaskInfo) data.getSerializable("TASKRESULT");
		}
	}

	/** The last task result received, null before the first. */
	public TaskInfo getLastResult() {
		return lastResult;
	}
}
