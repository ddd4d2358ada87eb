/*
 * Holds a database's file name, version and table registry, built by getConfig from an id.
 * DatabaseManager.init turns a config into an open helper.
 */
package com.ralrobex.spaceplus.base.db.core;

import android.content.Context;

import com.ralrobex.spaceplus.base.db.auxiliary_clean.AuxiliaryCleanTableRegistry;

/**
 * File name, version and tables of a database that a DatabaseManager opens, looked up by id.
 */
public class DatabaseConfig {

	/** The auxiliary clean database (actions, texts, features and ROM rules). */
	public static final int AUXILIARY_CLEAN = 14;

	private final String name;
	private final int version;
	private final TableRegistry registry;

	public DatabaseConfig(String name, int version, TableRegistry registry) {
		this.name = name;
		this.version = version;
		this.registry = registry;
	}

	/**
	 * Builds a new config on each call. An unknown id throws IllegalArgumentException rather than
	 * returning null.
	 */
	public static DatabaseConfig getConfig(Context context, int id) {
		switch (id) {
			case AUXILIARY_CLEAN:
				// Raising this version makes DatabaseHelper, on the next open, run each table's
				// upgrade statements or drop and recreate the table.
				return new DatabaseConfig("auxiliary_clean.db", 1, new AuxiliaryCleanTableRegistry());
			default:
				throw new IllegalArgumentException("Unknown database id " + id);
		}
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public TableRegistry getRegistry() {
		return registry;
	}
}
