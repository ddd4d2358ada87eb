/*
 * A lazily created singleton holding an in-memory list guarded by its own monitor. postEntity
 * prepends without removing duplicates, so every post adds an entry, and getEntities returns a
 * copy.
 */
package com.ralrobex.notify.data;

import com.ralrobex.notify.data.model.NotifyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the notifications handed in for the lock screen, newest first.
 */
public class ScreenLockNotifyManager {

	private static ScreenLockNotifyManager sInstance;

	private final List<NotifyEntity> entities = new ArrayList<NotifyEntity>();

	private ScreenLockNotifyManager() {
	}

	public static synchronized ScreenLockNotifyManager getInstance() {
		if (sInstance == null) {
			sInstance = new ScreenLockNotifyManager();
		}
		return sInstance;
	}

	public void postEntity(NotifyEntity entity) {
		synchronized (entities) {
			entities.add(0, entity);
		}
	}

	public List<NotifyEntity> getEntities() {
		synchronized (entities) {
			return new ArrayList<NotifyEntity>(entities);
		}
	}
}
