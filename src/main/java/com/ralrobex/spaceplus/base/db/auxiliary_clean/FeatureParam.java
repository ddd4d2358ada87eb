/*
 * Public fields mapped by TableInfo; key, value and condition are read as strings.
 */
package com.ralrobex.spaceplus.base.db.auxiliary_clean;

/**
 * A row of the feature table: one key/value feature of a ROM, with its condition.
 */
public class FeatureParam {
	public int id;
	public int romId;
	public String key;
	public String value;
	public String condition;
}
