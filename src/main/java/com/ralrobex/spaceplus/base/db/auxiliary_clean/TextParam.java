/*
 * Has no id field, so textId is the key only if the schema marks it PRIMARY KEY.
 */
package com.ralrobex.spaceplus.base.db.auxiliary_clean;

/**
 * A row of the text table: one text in one language.
 */
public class TextParam {
	public int textId;
	public String textValue;
	public String language;
}
