/*
 * Field names must match the table's columns in camel case. The int fields are read with getInt
 * and the rest as strings.
 */
package com.ralrobex.spaceplus.base.db.auxiliary_clean;

/**
 * A row of the rom table: the rule of one ROM, the intent it opens and its action.
 */
public class RuleParam {
	public int id;
	public int romId;
	public String romName;
	public String title;
	public int type;
	public String intentType;
	public String intentAction;
	public String actionId;
}
