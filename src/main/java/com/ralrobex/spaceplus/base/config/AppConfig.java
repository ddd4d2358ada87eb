/*
 * Lazily created singleton that exposes fixed settings, here the constant main database file name.
 */
package com.ralrobex.spaceplus.base.config;

/**
 * App-wide fixed settings of the space modules.
 */
public class AppConfig {

	private static final String DATABASE_NAME = "space_main.db";

	private static AppConfig sInstance;

	/**
	 * Synchronized so that two threads cannot each create their own instance.
	 */
	public static synchronized AppConfig getInstance() {
		if (sInstance == null) {
			sInstance = new AppConfig();
		}
		return sInstance;
	}

	/** File name of the main database. */
	public String getDatabaseName() {
		return DATABASE_NAME;
	}
}
