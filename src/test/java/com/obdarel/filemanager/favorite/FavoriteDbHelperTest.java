/*
 * Checks under Robolectric that FavoriteDbHelper creates the favorite_db.db file with a
 * favorite_file table, and that a row holding only a _data path can be inserted and read back by
 * its _id. getWritableDatabase is called before getOpened is checked, and the helper is closed at
 * the end.
 */
package com.obdarel.filemanager.favorite;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteDbHelperTest {

    @Test
    public void opensFavoriteDbWithFavoriteFileTable() {
        FavoriteDbHelper helper = new FavoriteDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(helper.getOpened());
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("favorite_db.db").exists());
        // sqlite_master holds one row per schema object, so a count of exactly 1 means the table
        // exists.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='favorite_file'", null)) {
            assertEquals(1, c.getCount());
        }
        ContentValues v = new ContentValues();
        v.put("_data", "/sdcard/Download/a.txt");
        // insert returns -1 on failure, so a positive id shows that the row was stored and given
        // an _id.
        long id = db.insert("favorite_file", null, v);
        assertTrue(id > 0);
        try (Cursor c = db.query("favorite_file", new String[]{"_data"}, "_id=?", new String[]{String.valueOf(id)}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("/sdcard/Download/a.txt", c.getString(0));
        }
        helper.close();
    }
}
