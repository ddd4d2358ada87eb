/*
 * Defines the text table of text values, each tagged with a language, and returns its single
 * CREATE statement. Its drop and upgrade methods return null.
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
 * 文本表
 * 
 */
public class TextTable implements TableSchema<TextParam> {
	public static final String TAG = TextTable.class.getSimpleName();

	@Override
	public Collection<String> getCreateSql() {
		List<String> created_sqls = new ArrayList<String>();
		StringBuffer text_sql = new StringBuffer();
		SqlUtils.appendFormat(text_sql, "CREATE TABLE if not exists [%s] (", "text");
		// Unlike the other tables here, the autoincrement key is named text_id rather than _id, so
		// rows are addressed by text_id.
		SqlUtils.appendFormat(text_sql, "[%s] INTEGER PRIMARY KEY AUTOINCREMENT, ", "text_id");
		SqlUtils.appendFormat(text_sql, "[%s] TEXT, ", "text_value");
		// Each row has a single language column, so every translation of a text takes its own row.
		SqlUtils.appendFormat(text_sql, "[%s] TEXT ) ", "language");

		created_sqls.add(text_sql.toString());

		if (DebugConfig.isDebug()) {
			NLog.d(TAG, "crate TextTable sql = %s", text_sql.toString());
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
