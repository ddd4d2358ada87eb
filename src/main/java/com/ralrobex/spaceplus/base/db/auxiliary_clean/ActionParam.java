/*
 * A column maps to a field here only when the column's camel-case form equals the field name.
 * Renaming a field unlinks its column.
 */
package com.ralrobex.spaceplus.base.db.auxiliary_clean;

/**
 * A row of the action table: one step of an auxiliary clean, the node it locates and what it does.
 */
public class ActionParam {
	public int id;
	public String actionId;
	public String actionDesc;
	public int needWaitWindow;
	public int needWaitTime;
	public String scrollNodeClassName;
	public String locateNodeIdName;
	public String locateNodeItemIndex;
	public String locateNodeStringId;
	public String locateNodeClassName;
	public int behavior;
}
