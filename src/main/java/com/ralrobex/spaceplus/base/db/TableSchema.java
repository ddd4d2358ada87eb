/*
 * Supplies a table's create, drop and upgrade SQL. DatabaseHelper runs each collection's
 * statements in iteration order.
 */
package com.ralrobex.spaceplus.base.db;

import java.util.Collection;

/**
 * SQL of one table whose rows are of type T. Any method may return null for "no statements".
 */
public interface TableSchema<T> {

	/**
	 * TableInfo reads the table name and columns from the first create statement only.
	 */
	Collection<String> getCreateSql();

	Collection<String> getDropSql();

	/** Statements that bring the table from oldVer to newVer; null to drop and create it again. */
	Collection<String> getUpgradeSql(int oldVer, int newVer);
}
