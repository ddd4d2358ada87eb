/*
 * Builds the CREATE statement for the action table, where each row holds an action with its
 * description, wait settings, node-locating fields and a behavior code. Columns are appended in
 * order to one buffer that closes with the behavior column, and the statement is returned as a
 * one-element list. Drop and upgrade statements are not supplied, and both methods return null.
 */
package com.ralrobex.spaceplus.base.db.auxiliary_clean;

import com.ralrobex.spaceplus.base.db.SqlUtils;
import com.ralrobex.spaceplus.base.db.TableSchema;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ActionTable implements TableSchema<ActionParam> {
	private static final String TAG = ActionTable.class.getSimpleName();
	@Override
	public Collection<String> getCreateSql() {
		List<String> created_sqls = new ArrayList<String>();
		StringBuffer action_sql = new StringBuffer();
		SqlUtils.appendFormat(action_sql, "CREATE TABLE if not exists [%s] (", "action");
		SqlUtils.appendFormat(action_sql, "[%s] INTEGER PRIMARY KEY AUTOINCREMENT, ", "_id");
		// action_id is a TEXT column kept apart from the integer _id key.
		SqlUtils.appendFormat(action_sql, "[%s] TEXT, ", "action_id");
		SqlUtils.appendFormat(action_sql, "[%s] TEXT, ", "action_desc");
		// Both wait columns default to 0 when an insert leaves them out.
		SqlUtils.appendFormat(action_sql, "[%s] INTEGER DEFAULT (0), ", "need_wait_window");
		SqlUtils.appendFormat(action_sql, "[%s] INTEGER DEFAULT (0), ", "need_wait_time");
		SqlUtils.appendFormat(action_sql, "[%s] TEXT, ", "scroll_node_class_name");
		SqlUtils.appendFormat(action_sql, "[%s] TEXT, ", "locate_node_id_name");
		SqlUtils.appendFormat(action_sql, "[%s] TEXT, ", "locate_node_item_index");
		SqlUtils.appendFormat(action_sql, "[%s] TEXT, ", "locate_node_string_id");
		SqlUtils.appendFormat(action_sql, "[%s] TEXT, ", "locate_node_class_name");
		// This last column carries the closing parenthesis, so a new column must be added before
		// this line and end with a comma.
		SqlUtils.appendFormat(action_sql, "[%s] INTEGER )", "behavior");
		
		created_sqls.add(action_sql.toString());
		
		// Logs the statement only when debug is on.
		if (com.ralrobex.spaceplus.base.utils.DebugConfig.isDebug()) {
			NLog.d(TAG, "crate ActionTable sql = %s", action_sql.toString());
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
