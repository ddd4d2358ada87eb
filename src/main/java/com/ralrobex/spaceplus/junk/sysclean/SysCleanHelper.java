/*
 * A stateless singleton created eagerly when the class loads; getInstance always returns that same
 * object.
 */
package com.ralrobex.spaceplus.junk.sysclean;

/**
 * The system-clean helper that the cleaning process installs in SysCleanManager.
 */
public class SysCleanHelper {

	private static final SysCleanHelper instance = new SysCleanHelper();

	private SysCleanHelper() {
	}

	public static SysCleanHelper getInstance() {
		return instance;
	}
}
