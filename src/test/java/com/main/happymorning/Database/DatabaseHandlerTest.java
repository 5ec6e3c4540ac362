/*
 * Checks the database handler's derived values by writing rows through its own add and set calls
 * and reading the result back at once, using the db handle and app context inherited from
 * AppTestBase. The upgrade test rewrites the database file behind the handler, so it closes each
 * handler before touching the file. The image tests start from registeredWithCategories() and flip
 * single categories with setRadioButtonValue, where 0 deselects and 1 selects.
 */
package com.main.happymorning.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.main.happymorning.AppTestBase;

import org.junit.Test;

/** The rules the alarm list, the image fetching and the category screen rest on. */
public class DatabaseHandlerTest extends AppTestBase {

	/**
	 * Adds one alarm and returns the id of the newest row, so callers rely on no other alarm being
	 * added in between.
	 */
	private String addAlarm() {
		db.add_Alarm("1700000000", 1);
		return db.get_LastAlarmId();
	}

	/** An install from before version 4: an empty shared_variable table and version 3 on the file. */
	private void makeOlderInstall() {
		// Opens the same file by name without going through the handler, so the version can be
		// lowered without triggering its upgrade.
		SQLiteDatabase file = app.openOrCreateDatabase("happy_morning.db", 0, null);
		file.delete("shared_variable", null, null);
		file.setVersion(3);
		file.close();
	}

	@Test
	public void anOlderInstallOpensAfterItsUpgradeWithTheSharedRowSeeded() {
		// Creates the file at the current version first and closes the handler, so
		// makeOlderInstall edits a file no open connection holds.
		db.getWritableDatabase();
		db.close();
		makeOlderInstall();
		DatabaseHandler upgraded = new DatabaseHandler(app);
		assertTrue(upgraded.checkEntriesInSharedTable(upgraded.getReadableDatabase()));
		upgraded.close();

		// The second handler class, in com.main.happymorning, must seed the row from the same
		// older file too.
		makeOlderInstall();
		com.main.happymorning.DatabaseHandler older = new com.main.happymorning.DatabaseHandler(app);
		assertTrue(older.checkEntriesInSharedTable(older.getReadableDatabase()));
	}

	@Test
	public void theDaySummaryNamesTheSetDaysOrSaysEveryDayOrNone() {
		String id = addAlarm();
		assertEquals("Every day", db.get_Alarm(id).get("alarm_days"));
		// Clearing four of the seven days leaves the rest listed Monday first, joined by two
		// spaces.
		for (String day : new String[] {"TUE", "THU", "FRI", "SAT"})
			db.setDayValue(id, day, "0", 1);
		assertEquals("MON  WED  SUN", db.get_Alarm(id).get("alarm_days"));
		for (String day : new String[] {"MON", "WED", "SUN"})
			db.setDayValue(id, day, "0", 1);
		assertEquals("No day selected", db.get_Alarm(id).get("alarm_days"));
	}

	@Test
	public void anAlarmCountsAsOnWhenOneIsOnOrASnoozeIsPending() {
		String id = addAlarm();
		assertTrue(db.checkAnyAlarmON());
		db.setOnOff(0, id, 1);
		assertFalse(db.checkAnyAlarmON());
		// A snooze row alone brings the count back on, even though the alarm itself stays off.
		db.add_Snooze("1700000300000", "35" + id);
		assertTrue(db.checkAnyAlarmON());
	}

	@Test
	public void moreImagesAreFetchedBelowFiveUnusedOnesOfTheSelectedCategories() {
		registeredWithCategories();
		for (int i = 1; i <= 4; i++)
			db.addImage(200 + i, "url", 1, "0", 2);
		db.addImage(301, "url", 1, "0", 3);
		assertFalse(db.countUnusedImages());
		db.setRadioButtonValue("3", 0);
		// Deselecting category 3 drops the unused count from five to four, below the threshold.
		assertTrue(db.countUnusedImages());
		db.addImage(205, "url", 1, "0", 2);
		assertFalse(db.countUnusedImages());
	}

	@Test
	public void theExceptListNamesTheUnselectedCategoriesAfterZero() {
		registeredWithCategories();
		assertEquals("0", db.getExceptCategory());
		db.setRadioButtonValue("3", 0);
		db.setRadioButtonValue("4", 0);
		assertEquals("0,3,4", db.getExceptCategory());
	}

	@Test
	public void theNextImageIsADownloadedOneOfASelectedCategoryOrNone() {
		registeredWithCategories();
		db.addImage(101, "url", 1, "/sd/HappyMorning101", 1);
		db.addImage(202, "url", 1, "0", 2);
		db.addImage(203, "url", 1, "/sd/HappyMorning203", 2);
		db.setRadioButtonValue("2", 0);
		assertEquals(101, db.getNewImageLocation());
		db.setRadioButtonValue("1", 0);
		db.setRadioButtonValue("2", 1);
		// Image 202 is skipped because its location is "0", which leaves the downloaded 203.
		assertEquals(203, db.getNewImageLocation());
		for (int id = 1; id <= 8; id++)
			db.setRadioButtonValue(Integer.toString(id), 0);
		assertEquals(0, db.getNewImageLocation());
	}
}
