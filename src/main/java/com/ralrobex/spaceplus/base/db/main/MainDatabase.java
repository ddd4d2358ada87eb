/*
 * Declares the main database for DatabaseHelper: schema version 12 and a file name read from
 * AppConfig on each getName call rather than a constant.
 */
package com.ralrobex.spaceplus.base.db.main;

import android.content.Context;

import com.ralrobex.spaceplus.base.config.AppConfig;
import com.ralrobex.spaceplus.base.db.core.DatabaseHelper;

public class MainDatabase extends DatabaseHelper {
    public MainDatabase(Context context) {
        super(context);
    }

    @Override
    public int getVersion() {
        return 12;
    }

    @Override
    public String getName() {
        return AppConfig.getInstance().getDatabaseName();
    }
}
