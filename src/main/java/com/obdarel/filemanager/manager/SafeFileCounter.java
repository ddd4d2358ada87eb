/*
 * Counts files for the private space in two ways. requestSafeCount queues a safe-count task on the
 * application's file manager, and the task carries the given callback. countPrivateFiles
 * synchronously counts MediaStore entries flagged private, but only while privacy mode is on.
 */
package com.obdarel.filemanager.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.TaskInfo;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 安全文件计数器
 * 
 */
public class SafeFileCounter {
	private SafeFileCounter() {
	}

	private static SafeFileCounter INSTANCE = new SafeFileCounter();

	public static long refreshInterval = 1l;
	public static int countMode = 1;
	public static boolean isCounting = false;
	public static int currentState = -1;
	public static int defaultState = 1;
	public static boolean isBusy = false;
	public static boolean isReady = false;
	/**线程池*/
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private HashMap<String, Long> timestampCache = new HashMap<String, Long>();
	public FileManagerApplication app = FileManagerApplication.getInstance();

	/**
	 * The context is ignored; the one eagerly built instance is returned.
	 */
	public static SafeFileCounter getInstance(Context context) {
		return INSTANCE;
	}

	/**
	 * 安全文件计数回调
	 * 
	 */
	public interface SafeCountCallback {
		public void onCountReady(TaskInfo taskInfo);
	}

	/**
	 * 请求安全计数
	 * 
	 * @param safeCountcallback
	 */
	public void requestSafeCount(SafeCountCallback safeCountcallback) {
		// The task carries no path argument; its type alone marks it as a safe count.
		TaskInfo taskInfo = new TaskInfo(app, null, TaskInfo.TYPE_SAFE_COUNT);
		taskInfo.setSafeCountCallback(safeCountcallback);
		app.fileManager.addTask(taskInfo);
	}

	/**
	 * 计算隐藏文件总数
	 * 
	 */
	public static int countPrivateFiles(Context context) {
		int totalCount = 0;
		// Outside privacy mode the result is 0 and the content provider is not queried.
		if (CommonUtils.isInPrivacyMode(context)) {
			totalCount += getCountDatabase(context);
		}

		return totalCount;
	}

	/**
	 * 获取数据库中被标记为隐藏的文件总数
	 * 
	 */
	private static int getCountDatabase(Context context) {
		Uri uri = MediaStore.Files.getContentUri("external");

		String[] mCursorCols = new String[] {
			"count(*)"
		};
		StringBuilder where = new StringBuilder();
		where.append("tct_is_private");
		where.append(" = ");
		// appendEscapedSQLString wraps the value in single quotes, so the clause reads
		// tct_is_private = '1'.
		DatabaseUtils.appendEscapedSQLString(where, "1");
		int count = 0;

		Cursor cur = null;
		try {
			// The count is the number of rows the cursor returns; a null cursor or any exception
			// leaves it at 0.
			cur = context.getContentResolver().query(uri, null, where.toString(), null, null);

			if (cur != null) {
				count = cur.getCount();
				cur.close();
			}
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}

		return count;
	}

}
