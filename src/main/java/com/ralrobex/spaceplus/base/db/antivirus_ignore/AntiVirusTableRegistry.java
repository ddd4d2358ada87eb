/*
 * Lists the tables of the anti-virus database: a single TableInfo pairing AntiVirusCacheInfo with
 * its AntiVirusCacheTable schema.
 */
package com.ralrobex.spaceplus.base.db.antivirus_ignore;

import com.ralrobex.spaceplus.base.db.TableInfo;
import com.ralrobex.spaceplus.base.db.core.TableRegistry;

import java.util.ArrayList;
import java.util.List;

public class AntiVirusTableRegistry implements TableRegistry {
    @Override
    public List<TableInfo<?>> getTables() {
        // A fresh list is built on every call.
        List<TableInfo<?>> tables = new ArrayList<TableInfo<?>>();
        tables.add(new TableInfo<AntiVirusCacheInfo>(AntiVirusCacheInfo.class, new AntiVirusCacheTable(), null));
        return tables;
    }
}
