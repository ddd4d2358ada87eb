/*
 * Supplies the TableInfo list that DatabaseHelper.addTables appends to its tables.
 */
package com.ralrobex.spaceplus.base.db.core;

import com.ralrobex.spaceplus.base.db.TableInfo;

import java.util.List;

/**
 * The tables that belong to one database.
 */
public interface TableRegistry {

	List<TableInfo<?>> getTables();
}
