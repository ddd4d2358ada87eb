/*
 * Declares the virus-scan database's file name and its schema version, 1, for the shared
 * DatabaseHelper base.
 */
package com.ralrobex.spaceplus.base.db.antivirus_ignore;

import android.content.Context;

import com.ralrobex.spaceplus.base.db.core.DatabaseHelper;

/**
 * 病毒扫描相关信息
 */
public class AntiVirusDatabase extends DatabaseHelper {

    public AntiVirusDatabase(Context context) {
        super(context);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getName() {
        // The file name is a fixed string and does not follow getVersion.
        return "anti_virus_1.0.1.db";
    }
}
