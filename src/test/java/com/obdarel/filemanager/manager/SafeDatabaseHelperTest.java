/*
 * Checks SafeDatabaseHelper against a temporary folder. Given a folder path ending in "/", it
 * creates msb.db inside that folder with the tables mf and ff. A row written to mf reads back by
 * its id, while an ff row missing its required columns is refused.
 */
package com.obdarel.filemanager.manager;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SafeDatabaseHelperTest {
    /**
     * TemporaryFolder provides a fresh folder for each test and deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createsPrefixedMsbDbWithMfAndFfTables() throws Exception {
        File dir = tmp.newFolder("box");
        SafeDatabaseHelper helper = new SafeDatabaseHelper(RuntimeEnvironment.getApplication(), dir.getAbsolutePath() + "/");
        // The database file is checked for only after the database has been opened.
        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(new File(dir, "msb.db").exists());
        // The count is 2 only when both the mf and ff tables exist.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('mf','ff')", null)) {
            assertEquals(2, c.getCount());
        }
        ContentValues v = new ContentValues();
        v.put("wt", 1); v.put("qd", 1000L); v.put("ct", 2); v.put("op", 3); v.put("wf1", "/a");
        long id = db.insert("mf", null, v);
        // The query uses the _id that insert returned, so it reads back exactly the row just
        // written.
        try (Cursor c = db.query("mf", new String[]{"wf1"}, "_id=" + id, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("/a", c.getString(0));
        }
        helper.close();
    }

    @Test(expected = SQLiteException.class)
    public void fileRowMissingNotNullColumnsIsRejected() throws Exception {
        File dir = tmp.newFolder("box2");
        SafeDatabaseHelper helper = new SafeDatabaseHelper(RuntimeEnvironment.getApplication(), dir.getAbsolutePath() + "/");
        ContentValues v = new ContentValues();
        v.put("sp", "/src");
        try {
            // insertOrThrow throws the SQLiteException the test expects, where insert would return
            // -1. The finally block closes the helper on that path too.
            helper.getWritableDatabase().insertOrThrow("ff", null, v);
        } finally {
            helper.close();
        }
    }
}
