/*
 * Defines the feature table, which stores key/value feature parameters grouped by an integer
 * rom_id with an optional condition text. It returns the single CREATE statement, and its drop and
 * upgrade methods return null.
 */
package com.ralrobex.spaceplus.base.db.auxiliary_clean;

import com.ralrobex.spaceplus.base.db.SqlUtils;
import com.ralrobex.spaceplus.base.db.TableSchema;
import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 功能特征参数表
 * 
 */
public class FeatureTable implements TableSchema<FeatureParam> {
	public static final String TAG = FeatureTable.class.getSimpleName();

	@Override
	public Collection<String> getCreateSql() {
		List<String> created_sqls = new ArrayList<String>();
		StringBuffer feature_sql = new StringBuffer();
		SqlUtils.appendFormat(feature_sql, "CREATE TABLE if not exists [%s] (", "feature");
		SqlUtils.appendFormat(feature_sql, "[%s] INTEGER PRIMARY KEY AUTOINCREMENT, ", "_id");
		// rom_id has no index or uniqueness constraint, so one rom_id may have many feature rows,
		// including rows that repeat a key.
		SqlUtils.appendFormat(feature_sql, "[%s] INTEGER, ", "rom_id");
		SqlUtils.appendFormat(feature_sql, "[%s] TEXT, ", "key");
		SqlUtils.appendFormat(feature_sql, "[%s] TEXT, ", "value");
		// This column closes the statement, so new columns go before it with a trailing comma.
		SqlUtils.appendFormat(feature_sql, "[%s] TEXT ) ", "condition");

		created_sqls.add(feature_sql.toString());

		if (DebugConfig.isDebug()) {
			NLog.d(TAG, "crate FeatureTable sql = %s", feature_sql.toString());
		}
		return created_sqls;
	}

	@Override
	public Collection<String> getDropSql() {
		return null;
	}

	@Override
	public Collection<String> getUpgradeSql(int oldVer, int currentVer) {
		return null;
	}

}
