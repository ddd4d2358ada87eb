/*
 * Offers two launch paths. navigate sets the target by class name and stores the title, summary
 * and previous page, while open targets a class and stores the entry code and previous page. Both
 * go through start, and back later reads the stored previous page.
 */
package com.ralrobex.spaceplus.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Opens a page of a module and records in its intent where it was opened from (entry code,
 * title, summary, the page to return to). back() returns there when the page was the last of
 * its task, e.g. when a notification opened it.
 */
public class ActivityNavigator {

	public static final String EXTRA_ENTRY = "entry";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_SUMMARY = "summary";
	public static final String EXTRA_PREV = "prev_page";

	public static void navigate(Context context, Intent intent, String next, String title, String summary, String prev) {
		// setClassName pairs the name with the context's package, so next must be a full class
		// name inside this app.
		intent.setClassName(context, next);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_SUMMARY, summary);
		intent.putExtra(EXTRA_PREV, prev);
		start(context, intent);
	}

	public static void open(Context context, Class<?> page, String entry, String prev) {
		Intent intent = new Intent(context, page);
		intent.putExtra(EXTRA_ENTRY, entry);
		intent.putExtra(EXTRA_PREV, prev);
		start(context, intent);
	}

	/** Finishes the page; when nothing is below it in its task, opens the page it came from. */
	public static void back(Activity activity) {
		String prev = activity.getIntent().getStringExtra(EXTRA_PREV);
		// The previous page is only started when this page is alone in its task, since otherwise
		// finishing already reveals the page below. An empty or missing prev skips the launch.
		if (activity.isTaskRoot() && !TextUtils.isEmpty(prev)) {
			activity.startActivity(new Intent().setClassName(activity, prev));
		}
		activity.finish();
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			// Android requires this flag when an activity is started from a context that is not an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
