/*
 * Supplies the schema statements for the anti_virus_cache table, whose rows map to
 * AntiVirusCacheInfo. The create statement is assembled piece by piece into one buffer and
 * returned as a single-element list, while the drop statement is a fixed string. No upgrade
 * statements are defined, so changes between versions are not expressed here.
 */
package com.ralrobex.spaceplus.base.db.antivirus_ignore;

import com.ralrobex.spaceplus.base.db.SqlUtils;
import com.ralrobex.spaceplus.base.db.TableSchema;
import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AntiVirusCacheTable implements TableSchema<AntiVirusCacheInfo> {

    public static final String TAG = AntiVirusCacheTable.class.getSimpleName();

    @Override
    public Collection<String> getCreateSql() {
        List<String> sqls = new ArrayList<String>();

        StringBuffer stringBuffer = new StringBuffer();
        // Square brackets quote each identifier, which lets a column be named key, a SQL keyword,
        // without a syntax error.
        SqlUtils.appendFormat(stringBuffer, "CREATE TABLE if not exists [%s] (", "anti_virus_cache");
        SqlUtils.appendFormat(stringBuffer, "[%s] INTEGER PRIMARY KEY AUTOINCREMENT, ", "_id");
        SqlUtils.appendFormat(stringBuffer, "[%s] TEXT, ", "key");
        SqlUtils.appendFormat(stringBuffer, "[%s] TEXT )", "cache");

        sqls.add(stringBuffer.toString());

        // The statement is logged only in debug builds; the returned list is the same either way.
        if (DebugConfig.isDebug()) {
            NLog.d(TAG, "crate AntiVirusCacheTable sql = %s", stringBuffer.toString());
        }
        return sqls;
    }

    @Override
    public Collection<String> getDropSql() {
        List<String> sqls = new ArrayList<String>();
        sqls.add("DROP TABLE IF EXISTS anti_virus_cache");

        return sqls;
    }

    @Override
    public Collection<String> getUpgradeSql(int oldVer, int newVer) {
        // Returns null for every version pair rather than a list of statements.
        return null;
    }
}
