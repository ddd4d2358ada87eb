/*
 * Static flags: isDebug and isEnabled both delegate to DebugConfig.isDebug, and isDomestic returns
 * a fixed constant.
 */
package com.ralsadex.mig.commonframework.config;

import com.ralrobex.spaceplus.base.utils.DebugConfig;

/**
 * Build settings of the common framework: debug mode (which also turns on the framework's
 * strict checks, such as page entries that must be named) and the domestic (China) build flag,
 * off in this international build.
 */
public class FrameworkConfig {

	/**
	 * Fixed at false, so isDomestic never returns true.
	 */
	private static final boolean DOMESTIC = false;

	public static boolean isDebug() {
		return DebugConfig.isDebug();
	}

	/** Strict framework checks are on in debug mode. */
	public static boolean isEnabled() {
		return isDebug();
	}

	public static boolean isDomestic() {
		return DOMESTIC;
	}
}
