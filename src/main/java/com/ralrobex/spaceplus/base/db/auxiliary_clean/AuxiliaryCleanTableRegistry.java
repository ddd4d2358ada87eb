/*
 * Lists the five tables of the auxiliary clean database. Each pairs a row class with its schema
 * and takes its table name from that schema.
 */
package com.ralrobex.spaceplus.base.db.auxiliary_clean;

import com.ralrobex.spaceplus.base.db.TableInfo;
import com.ralrobex.spaceplus.base.db.core.TableRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of the auxiliary clean database.
 */
public class AuxiliaryCleanTableRegistry implements TableRegistry {
	@Override
	public List<TableInfo<?>> getTables() {
		List<TableInfo<?>> tables = new ArrayList<TableInfo<?>>();
		// A null name makes each TableInfo take its name from the schema's first bracketed
		// identifier. DatabaseHelper finds tables by row class, so each class must appear here
		// only once.
		tables.add(new TableInfo<ActionParam>(ActionParam.class, new ActionTable(), null));
		tables.add(new TableInfo<ActionTextParam>(ActionTextParam.class, new ActionTextTable(), null));
		tables.add(new TableInfo<FeatureParam>(FeatureParam.class, new FeatureTable(), null));
		// RuleParam rows are described by the RomTable schema.
		tables.add(new TableInfo<RuleParam>(RuleParam.class, new RomTable(), null));
		tables.add(new TableInfo<TextParam>(TextParam.class, new TextTable(), null));
		return tables;
	}
}
