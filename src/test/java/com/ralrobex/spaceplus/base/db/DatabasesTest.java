/*
 * Exercises the app's SQLite wrappers under Robolectric by writing entity objects and reading them
 * back by class with a selection string and bound arguments. The antivirus database needs its
 * table registry added before any insert or query. The auxiliary clean singleton round-trips one
 * row through each of its five entity classes. The main database test builds a version 11 file by
 * hand so that opening it at version 12 runs the upgrade, which drops and recreates the tables
 * instead of migrating rows.
 */
package com.ralrobex.spaceplus.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrobex.spaceplus.base.config.AppConfig;
import com.ralrobex.spaceplus.base.db.antivirus_ignore.AntiVirusCacheInfo;
import com.ralrobex.spaceplus.base.db.antivirus_ignore.AntiVirusCacheTable;
import com.ralrobex.spaceplus.base.db.antivirus_ignore.AntiVirusDatabase;
import com.ralrobex.spaceplus.base.db.antivirus_ignore.AntiVirusTableRegistry;
import com.ralrobex.spaceplus.base.db.auxiliary_clean.ActionParam;
import com.ralrobex.spaceplus.base.db.auxiliary_clean.ActionTextParam;
import com.ralrobex.spaceplus.base.db.auxiliary_clean.AuxiliaryCleanDatabase;
import com.ralrobex.spaceplus.base.db.auxiliary_clean.FeatureParam;
import com.ralrobex.spaceplus.base.db.auxiliary_clean.RuleParam;
import com.ralrobex.spaceplus.base.db.auxiliary_clean.TextParam;
import com.ralrobex.spaceplus.base.db.main.MainDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a cache row with only key and cache set, leaving id for the insert to fill in.
	 */
	private static AntiVirusCacheInfo cache(String key, String value) {
		AntiVirusCacheInfo info = new AntiVirusCacheInfo();
		info.key = key;
		info.cache = value;
		return info;
	}

	@Test
	public void antiVirusDatabaseStoresAndReadsCacheRows() {
		AntiVirusDatabase db = new AntiVirusDatabase(context);
		// The registry supplies the anti_virus_cache table, and the test adds it before the first
		// insert or query.
		db.addTables(new AntiVirusTableRegistry());
		AntiVirusCacheInfo first = cache("com.example.a", "safe");
		// The first insert returns 1, and it also writes the generated id 1 back into the same
		// object, as the check on first.id confirms.
		assertEquals(1, db.insert(first));
		db.insert(cache("com.example.b", "risk"));

		// The ? placeholder is bound to the argument, so only the second row matches, and its
		// generated id is 2.
		List<AntiVirusCacheInfo> rows = db.query(AntiVirusCacheInfo.class, "key = ?", new String[] {"com.example.b"});
		assertEquals(1, rows.size());
		assertEquals(2, rows.get(0).id);
		assertEquals("risk", rows.get(0).cache);
		assertEquals(1, first.id);
		// The file is created under the app's database directory with the version carried in its
		// name.
		assertTrue(context.getDatabasePath("anti_virus_1.0.1.db").exists());
	}

	@Test
	public void auxiliaryCleanDatabaseHoldsItsFiveTables() {
		// The auxiliary database is reached through a singleton that takes no context, unlike the
		// antivirus database.
		AuxiliaryCleanDatabase db = AuxiliaryCleanDatabase.getInstance();
		ActionParam action = new ActionParam();
		action.actionId = "open_settings";
		action.locateNodeItemIndex = "10";
		// needWaitTime is left unset here and is read back as 0.
		action.behavior = 2;
		db.insert(action);
		ActionTextParam link = new ActionTextParam();
		// The link row's ids are set by hand, and the insert does not check them against existing
		// rows.
		link.actionId = 1;
		link.textId = 7;
		db.insert(link);
		FeatureParam feature = new FeatureParam();
		feature.romId = 3;
		feature.key = "version";
		feature.value = "9";
		db.insert(feature);
		RuleParam rom = new RuleParam();
		rom.romId = 3;
		rom.romName = "miui";
		rom.intentAction = "android.settings.SETTINGS";
		db.insert(rom);
		TextParam en = new TextParam();
		en.textValue = "Force stop";
		en.language = "en";
		db.insert(en);
		TextParam de = new TextParam();
		de.textValue = "Beenden erzwingen";
		de.language = "de";
		db.insert(de);

		// A null selection and null args read every ActionParam row, and only one was inserted.
		ActionParam readAction = db.query(ActionParam.class, null, null).get(0);
		assertEquals("open_settings", readAction.actionId);
		assertEquals("10", readAction.locateNodeItemIndex);
		assertEquals(0, readAction.needWaitTime);
		assertEquals(2, readAction.behavior);
		assertEquals(7, db.query(ActionTextParam.class, "action_id = ?", new String[] {"1"}).get(0).textId);
		// The selection mixes a literal rom_id with a bound key, and both forms are passed
		// through.
		assertEquals("9", db.query(FeatureParam.class, "rom_id = 3 AND key = ?", new String[] {"version"}).get(0).value);
		assertEquals("miui", db.query(RuleParam.class, null, null).get(0).romName);
		List<TextParam> texts = db.query(TextParam.class, "language = ?", new String[] {"de"});
		// The German text was the second TextParam inserted, so its generated textId is 2.
		assertEquals(2, texts.get(0).textId);
		assertEquals("Beenden erzwingen", texts.get(0).textValue);
	}

	@Test
	public void mainDatabaseUpgradeDropsAndRecreatesTablesWithoutUpgradeSql() {
		// The test uses the same database name the main database opens, so the hand-made file is
		// the one MainDatabase finds.
		String name = AppConfig.getInstance().getDatabaseName();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
		for (String sql : new AntiVirusCacheTable().getCreateSql()) {
			old.execSQL(sql);
		}
		old.execSQL("INSERT INTO anti_virus_cache (key, cache) VALUES ('stale', 'x')");
		// Version 11 is one below the 12 that MainDatabase reports after opening, so opening it
		// triggers the upgrade path.
		old.setVersion(11);
		old.close();

		MainDatabase db = new MainDatabase(context);
		db.addTables(new AntiVirusTableRegistry());
		// The stale row is gone, which shows the upgrade dropped and recreated the table rather
		// than keeping its rows.
		assertEquals(0, db.query(AntiVirusCacheInfo.class, null, null).size());
		assertEquals(12, db.getDatabase().getVersion());
		// An insert after the upgrade, checked through a raw query on the same connection, proves
		// the recreated table is usable.
		db.insert(cache("fresh", "y"));
		Cursor cursor = db.getDatabase().rawQuery("SELECT cache FROM anti_virus_cache WHERE key = ?", new String[] {"fresh"});
		assertTrue(cursor.moveToFirst());
		assertEquals("y", cursor.getString(0));
		cursor.close();
	}
}
