/*
 * Thin facade: init wraps a DatabaseConfig in an anonymous DatabaseHelper, and every public method
 * delegates to it.
 */
package com.ralrobex.spaceplus.base.db.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * A database described by a DatabaseConfig: subclasses call init once, then store and read rows
 * through the methods below.
 */
public class DatabaseManager {

	/**
	 * Null until init, so calling any method before init throws NullPointerException.
	 */
	private DatabaseHelper helper;

	protected void init(Context context, final DatabaseConfig config) {
		// The config is captured as final, so the name and version are read from it when the
		// helper first opens the file.
		helper = new DatabaseHelper(context) {
			@Override
			public int getVersion() {
				return config.getVersion();
			}

			@Override
			public String getName() {
				return config.getName();
			}
		}.addTables(config.getRegistry());
	}

	public SQLiteDatabase getDatabase() {
		return helper.getDatabase();
	}

	public <T> long insert(T row) {
		return helper.insert(row);
	}

	public <T> List<T> query(Class<T> rowClass, String selection, String[] selectionArgs) {
		return helper.query(rowClass, selection, selectionArgs);
	}

	public int delete(Class<?> rowClass, String selection, String[] selectionArgs) {
		return helper.delete(rowClass, selection, selectionArgs);
	}
}
