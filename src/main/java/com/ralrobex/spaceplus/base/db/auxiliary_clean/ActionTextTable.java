/*
 * Defines the action_text table, which links an action_id to a text_id as a pair of integers. It
 * returns the table's single CREATE statement, and its drop and upgrade methods return null.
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
 * 关联行为文本表
 * 
 */
public class ActionTextTable implements TableSchema<ActionTextParam> {
	public static final String TAG = ActionTextTable.class.getSimpleName();

	@Override
	public Collection<String> getCreateSql() {
		List<String> created_sqls = new ArrayList<String>();
		StringBuffer action_text_sql = new StringBuffer();
		SqlUtils.appendFormat(action_text_sql, "CREATE TABLE if not exists [%s] (", "action_text");
		SqlUtils.appendFormat(action_text_sql, "[%s] INTEGER PRIMARY KEY AUTOINCREMENT, ", "_id");
		// Both link columns are plain integers with no foreign-key or uniqueness constraint, so
		// duplicate pairs are accepted.
		SqlUtils.appendFormat(action_text_sql, "[%s] INTEGER, ", "action_id");
		SqlUtils.appendFormat(action_text_sql, "[%s] INTEGER ) ", "text_id");

		created_sqls.add(action_text_sql.toString());

		// Debug-only log; it does not change the returned statement.
		if (DebugConfig.isDebug()) {
			NLog.d(TAG, "crate ActionTextTable sql = %s", action_text_sql.toString());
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
