/*
 * Lazily opens a SQLiteOpenHelper with the subclass's name and version over the tables gathered by
 * addTables. insert, query and delete find the TableInfo by the row's exact class and convert rows
 * through it. getDatabase and close are synchronized, and the open helper is kept once created.
 */
package com.ralrobex.spaceplus.base.db.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrobex.spaceplus.base.db.TableInfo;
import com.ralrobex.spaceplus.base.db.TableSchema;
import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A SQLite database named and versioned by the subclass, holding the tables of the registries
 * added to it. The file is opened on first use: a new file gets every table's create statements;
 * an older version gets each table's upgrade statements, or its drop and create statements when
 * the table has none. Rows are stored and read through their TableInfo.
 */
public abstract class DatabaseHelper {

	private static final String TAG = DatabaseHelper.class.getSimpleName();

	private final Context context;
	/**
	 * The create and upgrade callbacks iterate over this list. A table added after the file
	 * already exists is never created.
	 */
	private final List<TableInfo<?>> tables = new ArrayList<TableInfo<?>>();
	/**
	 * Created on the first getDatabase call and kept. close does not clear it, so a later
	 * getDatabase reopens through the same helper.
	 */
	private SQLiteOpenHelper openHelper;

	public DatabaseHelper(Context context) {
		this.context = context;
	}

	public abstract int getVersion();

	public abstract String getName();

	/** Adds the registry's tables; call before the database is first opened. */
	public DatabaseHelper addTables(TableRegistry registry) {
		// Duplicates are kept, and getTable returns the first match for a class.
		tables.addAll(registry.getTables());
		return this;
	}

	public synchronized SQLiteDatabase getDatabase() {
		if (openHelper == null) {
			// getName and getVersion are read once here, so later changes to them have no effect
			// on this helper.
			openHelper = new SQLiteOpenHelper(context, getName(), null, getVersion()) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// Tables are created in registry order.
					for (TableInfo<?> table : tables) {
						execute(db, table.getSchema().getCreateSql());
					}
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					for (TableInfo<?> table : tables) {
						TableSchema<?> schema = table.getSchema();
						// Each table decides on its own. A non-null list runs as given, and an
						// empty one leaves the table untouched. Null drops and recreates the
						// table, which loses its rows.
						Collection<String> upgrade = schema.getUpgradeSql(oldVersion, newVersion);
						if (upgrade != null) {
							execute(db, upgrade);
						} else {
							execute(db, schema.getDropSql());
							execute(db, schema.getCreateSql());
						}
					}
				}
			};
		}
		// The file is created or upgraded here on the first call, on the caller's thread.
		return openHelper.getWritableDatabase();
	}

	/** Stores the row in its table; returns the new row id (also set as the row's key) or -1. */
	@SuppressWarnings("unchecked")
	public <T> long insert(T row) {
		// Looked up by runtime class, so an instance of a subclass of a row class finds no table
		// and throws.
		TableInfo<T> table = getTable((Class<T>) row.getClass());
		long id = getDatabase().insert(table.getName(), null, table.toValues(row));
		// SQLiteDatabase.insert returns -1 on failure, and the row's key is then left as it was.
		if (id != -1) {
			table.setKey(row, id);
		}
		return id;
	}

	/** Rows of the table for rowClass that match the selection (null for all), in table order. */
	public <T> List<T> query(Class<T> rowClass, String selection, String[] selectionArgs) {
		TableInfo<T> table = getTable(rowClass);
		List<T> rows = new ArrayList<T>();
		// Selects every column, and fromCursor fills only the columns that have a mapped field.
		Cursor cursor = getDatabase().query(table.getName(), null, selection, selectionArgs, null, null, null);
		try {
			while (cursor.moveToNext()) {
				rows.add(table.fromCursor(cursor));
			}
		} finally {
			// Closed in finally so that an exception from fromCursor still releases the cursor.
			cursor.close();
		}
		return rows;
	}

	/** Deletes the matching rows (null selection: all) of the table for rowClass. */
	public int delete(Class<?> rowClass, String selection, String[] selectionArgs) {
		// Returns the number of rows removed.
		return getDatabase().delete(getTable(rowClass).getName(), selection, selectionArgs);
	}

	public synchronized void close() {
		if (openHelper != null) {
			openHelper.close();
		}
	}

	@SuppressWarnings("unchecked")
	private <T> TableInfo<T> getTable(Class<T> rowClass) {
		for (TableInfo<?> table : tables) {
			// Compares Class objects by identity, and the first match wins.
			if (table.getRowClass() == rowClass) {
				return (TableInfo<T>) table;
			}
		}
		throw new IllegalArgumentException("No table for " + rowClass.getName() + " in " + getName());
	}

	private static void execute(SQLiteDatabase db, Collection<String> sqls) {
		// TableSchema allows null to mean that there are no statements.
		if (sqls == null) {
			return;
		}
		for (String sql : sqls) {
			if (DebugConfig.isDebug()) {
				NLog.d(TAG, "execute %s", sql);
			}
			// A failing statement throws out of the callback, and SQLiteOpenHelper rolls back its
			// transaction.
			db.execSQL(sql);
		}
	}
}
