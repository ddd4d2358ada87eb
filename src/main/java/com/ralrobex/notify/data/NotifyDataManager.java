/*
 * A process-wide singleton whose entity list is guarded by the list's own monitor: writers replace
 * and prepend, and readers get a copy. The switch and the intercepted packages are read from prefs
 * on every call, so a change shows up at once. Entities are not saved, so each process starts with
 * an empty box. Each post refreshes the box notification after the lock is released.
 */
package com.ralrobex.notify.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrobex.notify.data.model.NotifyEntity;
import com.ralrobex.notify.monitor.NotifyMonitor;
import com.ralrobex.spaceplus.app.SpaceApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The notify box: while its switch is on, notifications of the packages the user chose to
 * intercept are kept here (in memory, newest first) instead of in the status bar. The switch and
 * the chosen packages live in the "notify_box" prefs.
 */
public class NotifyDataManager {

	public static final String PREFS_NAME = "notify_box";
	public static final String KEY_SWITCH = "notify_box_switch";
	public static final String KEY_INTERCEPT_PKGS = "notify_box_intercept_pkgs";

	private static NotifyDataManager sInstance;

	private final List<NotifyEntity> entities = new ArrayList<NotifyEntity>();

	private NotifyDataManager() {
	}

	public static synchronized NotifyDataManager getInstance() {
		if (sInstance == null) {
			sInstance = new NotifyDataManager();
		}
		return sInstance;
	}

	public boolean isSwitchOn(Context context) {
		return prefs(context).getBoolean(KEY_SWITCH, false);
	}

	/** Whether the user chose to keep this package's notifications in the box. */
	public boolean isIntercept(String packageName) {
		// Uses the application context, not a passed one. An unset key reads as an empty set, so
		// no package is intercepted.
		return prefs(SpaceApplication.getContext())
				.getStringSet(KEY_INTERCEPT_PKGS, Collections.<String>emptySet()).contains(packageName);
	}

	/** Keeps the entity (replacing an older one of the same package and id) and refreshes the box notification. */
	public void postNotifyEntity(NotifyEntity entity) {
		synchronized (entities) {
			// Only the first match is removed. Since this method is the only writer and always
			// removes before adding, there is at most one entry per package and id.
			for (int i = 0; i < entities.size(); i++) {
				NotifyEntity old = entities.get(i);
				if (old.getId() == entity.getId() && old.getPackageName().equals(entity.getPackageName())) {
					entities.remove(i);
					break;
				}
			}
			// Newest first: index 0 is the entry NotifyMonitor shows.
			entities.add(0, entity);
		}
		// Called outside the synchronized block; refreshNotification takes its own copy through
		// getNotifyEntities.
		NotifyMonitor.refreshNotification(SpaceApplication.getContext());
	}

	/** The kept notifications, newest first. */
	public List<NotifyEntity> getNotifyEntities() {
		synchronized (entities) {
			// The copy is made under the lock, so callers can iterate over it while posts
			// continue.
			return new ArrayList<NotifyEntity>(entities);
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
