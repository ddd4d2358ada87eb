/*
 * Provides one process-wide manager for the auxiliary-clean database, created on first request and
 * configured from the AUXILIARY_CLEAN entry of DatabaseConfig.
 */
package com.ralrobex.spaceplus.base.db.auxiliary_clean;

import android.content.Context;

import com.ralrobex.spaceplus.base.db.core.DatabaseConfig;
import com.ralrobex.spaceplus.base.db.core.DatabaseManager;
import com.ralsadex.mig.commonframework.base.BaseApplication;

/**
 * 辅助清除相关信息
 */
public class AuxiliaryCleanDatabase extends DatabaseManager {
	private static final String TAG = AuxiliaryCleanDatabase.class
			.getSimpleName();
	private static AuxiliaryCleanDatabase instance = null;

	/**
	 * synchronized makes concurrent first calls create only one instance; later calls return the
	 * cached one.
	 */
	public synchronized static AuxiliaryCleanDatabase getInstance() {
		if (instance == null) {
			instance = new AuxiliaryCleanDatabase(
					BaseApplication.getContext());
		}
		return instance;
	}

	/**
	 * Private, so instances come only from getInstance; init runs at once, so the returned
	 * instance is already configured.
	 */
	private AuxiliaryCleanDatabase(Context context) {
		super();
		init(context,
				DatabaseConfig.getConfig(context, DatabaseConfig.AUXILIARY_CLEAN));
	}
}
