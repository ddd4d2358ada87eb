/*
 * Join row of two ids, with field names that must match the columns in camel case.
 */
package com.ralrobex.spaceplus.base.db.auxiliary_clean;

/**
 * A row of the action_text table: links an action to a text.
 */
public class ActionTextParam {
	public int id;
	public int actionId;
	public int textId;
}
