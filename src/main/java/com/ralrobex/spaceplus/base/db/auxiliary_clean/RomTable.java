/*
 * Defines the rom table, where each row carries a rom_id, name, title, type code, intent type,
 * intent action and an action_id. It returns the single CREATE statement and binds the schema to
 * RuleParam as its row type. Its drop and upgrade methods return null.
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
 * ROM表
 * 
 */
public class RomTable implements TableSchema<RuleParam> {
	public static final String TAG = RomTable.class.getSimpleName();

	@Override
	public Collection<String> getCreateSql() {
		List<String> created_sqls = new ArrayList<String>();
		StringBuffer rom_sql = new StringBuffer();
		SqlUtils.appendFormat(rom_sql, "CREATE TABLE if not exists [%s] (", "rom");
		SqlUtils.appendFormat(rom_sql, "[%s] INTEGER PRIMARY KEY AUTOINCREMENT, ", "_id");
		// rom_id is an integer separate from the autoincrement _id key and is not declared unique,
		// so repeated values are accepted.
		SqlUtils.appendFormat(rom_sql, "[%s] INTEGER, ", "rom_id");
		SqlUtils.appendFormat(rom_sql, "[%s] TEXT, ", "rom_name");
		SqlUtils.appendFormat(rom_sql, "[%s] TEXT, ", "title");
		SqlUtils.appendFormat(rom_sql, "[%s] INTEGER, ", "type");
		SqlUtils.appendFormat(rom_sql, "[%s] TEXT, ", "intent_type");
		SqlUtils.appendFormat(rom_sql, "[%s] TEXT, ", "intent_action");
		// action_id is TEXT here, the same type as the action table's action_id column; it closes
		// the statement, so new columns go before it.
		SqlUtils.appendFormat(rom_sql, "[%s] TEXT ) ", "action_id");

		created_sqls.add(rom_sql.toString());

		if (DebugConfig.isDebug()) {
			NLog.d(TAG, "crate RomTable sql = %s", rom_sql.toString());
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
