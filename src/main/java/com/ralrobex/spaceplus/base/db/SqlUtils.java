/*
 * Formats with String.format and appends the result to the StringBuffer, which is returned for
 * chaining.
 */
package com.ralrobex.spaceplus.base.db;

/**
 * Helpers for building SQL text.
 */
public class SqlUtils {

	/** Appends fmt formatted with args (String.format) to sb. */
	public static StringBuffer appendFormat(StringBuffer sb, String fmt, Object... args) {
		return sb.append(String.format(fmt, args));
	}
}
