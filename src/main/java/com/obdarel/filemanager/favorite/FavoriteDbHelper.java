/*
 * Opens the SQLite database that holds one favorite_file table, with an autoincrement id and an
 * untyped _data column. The opened flag is set by the framework's onOpen callback and is cleared
 * only when a caller invokes markClosed.
 */
package com.obdarel.filemanager.favorite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoriteDbHelper extends SQLiteOpenHelper {
    private static int dbVersion = 1;
    private boolean opened;

    public FavoriteDbHelper(Context context) {
        super(context, "favorite_db.db", null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes this statement harmless if the table is already present.
        String sql = "CREATE TABLE IF NOT EXISTS favorite_file(_id integer primary key autoincrement, _data)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        opened = true;
    }

    public boolean getOpened() {
        return opened;
    }

    public void markClosed() {
        opened = false;
    }

}
