/*
 * Stores the alarm clock's data in one local SQLite database through a single SQLiteOpenHelper
 * subclass. The data covers alarms with per-weekday flags, pending snoozes, identity keys,
 * selectable image categories, image records, a rating counter and one row of lock flags. Most
 * methods open the helper's database, run one insert, update, delete or select, and return a
 * value, a HashMap keyed by the public column constants, or an open Cursor that the caller closes.
 * The image queries build an IN clause from the categories whose selection flag is 1, so category
 * choices decide which images are picked. The rating and shared-variable tables are addressed by
 * id 1, so their single row has to be inserted before updates to it have any effect.
 */
package com.main.happymorning;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

/**
 * Version 4 is passed to the helper, so any database created with a lower version goes through
 * onUpgrade the next time it is opened.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	// Logcat tag
	private String DATABASE_TAG = "Database";

	// Database Version
	private static final int DATABASE_VERSION = 4;

	// Database Name
	private static final String DATABASE_NAME = "happy_morning.db";

	// Alarm table columns
	public static final String ALARM_ID = "alarm_id";
	public static final String ALARM_TIME = "alarm_time";
	/**
	 * This column belongs to the shared_variable table, not the alarm table.
	 */
	public static final String OLD_ALARM_TIME = "old_alarm_time";
	public static final String ALARM_ON_OFF = "alarm_on_off";
	public static final String ALARM_REPEAT = "Repeat";
	public static final String ALARM_VIBRATE = "Vibrate";
	public static final String ALARM_EXPAND = "alarm_expand";
	public static final String ALARM_START_DAY = "start_day";
	/**
	 * Not a column: it is only a key in the map from get_Alarm, holding the readable summary of
	 * selected days.
	 */
	public static final String ALARM_DAYS = "alarm_days";
	/**
	 * Stored as TEXT; add_Alarm starts it equal to the alarm time, and updateAlarmUpcomingInDb
	 * replaces it later.
	 */
	public static final String ALARM_UPCOMING = "upcoming";

	// Snooze table columns
	public static final String SNOOZE_ID = "snooze_id";
	/**
	 * remove_Snooze_Alarms deletes by this caller-supplied id, not by the autoincrement snooze_id.
	 */
	public static final String SNOOZE_UNIQUE_ID = "unique_id";
	public static final String SNOOZE_TIME = "snooze_time";

	// Identity table columns
	public static final String IDENTITY_ID = "iden_id";
	public static final String IDENTITY_KEY = "iden_key";
	
	// Category table columns
	public static final String CATEGORY_ID = "cat_id";
	public static final String CATEGORY_NAME = "cat_name";
	/**
	 * Holds 1 for selected and 0 for not selected; the image queries keep only categories at 1,
	 * and getExceptCategory collects those at 0.
	 */
	public static final String CATEGORY_SELECT = "cat_selected";


	// Image table columns
	public static final String IMAGE_ID = "image_id";
	public static final String IMAGE_KEY = "image_key";
	public static final String IMAGE_URL = "image_url";
	/**
	 * The image queries treat 1 as not yet shown; updateSystemAfterImageUsed writes 2 once an
	 * image has been used.
	 */
	public static final String IMAGE_USED = "image_used";
	/**
	 * A file path stored as text; a value of 0 marks a row that getNotDownlodedImages still
	 * reports as not downloaded.
	 */
	public static final String IMAGE_LOCATION = "image_loc";
	public static final String IMAGE_CATEGORY = "image_cat";
	
	// Rating table columns
	public static final String RATING_ID = "rate_id";
	public static final String RATING_COUNT = "rate_count";

	// Shared Variable table columns
	public static final String SHARED_VARIABLE_ID = "id";
	/**
	 * The three lock columns are addressed by number in updateSharedBoolean and getSharedBoolean:
	 * 1 is this one, 2 the register lock, 3 the alarm lock.
	 */
	public static final String IMAGE_DOWNLOADER_LOCK = "image_lock";
	public static final String USER_REGISTER_LOCK = "register_lock";
	public static final String SHARED_ALARM_LOCK = "shared_lock";

	// Table Names
	private static final String TABLE_ALARM = "alarm_table";
	private static final String TABLE_SNOOZE = "snooze_table";
	private static final String TABLE_IDENTITY = "identity_table";
	private static final String TABLE_CATEGORY = "category_table";
	private static final String TABLE_IMAGE = "image_table";
	private static final String TABLE_RATING = "rating_table";
	private static final String TABLE_SHARED_VARIABLE = "shared_variable";

	// Alarm table days
	public static final String ALARM_DAY_MON = "MON";
	public static final String ALARM_DAY_TUE = "TUE";
	public static final String ALARM_DAY_WED = "WED";
	public static final String ALARM_DAY_THU = "THU";
	public static final String ALARM_DAY_FRI = "FRI";
	public static final String ALARM_DAY_SAT = "SAT";
	public static final String ALARM_DAY_SUN = "SUN";

	// Table Create Statements
	// Alarm table create statement
	private static final String CREATE_ALARM_TABLE = "CREATE TABLE "
			+ TABLE_ALARM + "(" + ALARM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ALARM_TIME + " TEXT," + ALARM_ON_OFF + " INTEGER,"
			+ ALARM_DAY_MON + " INTEGER," + ALARM_DAY_TUE + " INTEGER,"
			+ ALARM_DAY_WED + " INTEGER," + ALARM_DAY_THU + " INTEGER,"
			+ ALARM_DAY_FRI + " INTEGER," + ALARM_DAY_SAT + " INTEGER,"
			+ ALARM_DAY_SUN + " INTEGER," + ALARM_REPEAT + " INTEGER,"
			+ ALARM_VIBRATE + " INTEGER," + ALARM_EXPAND + " INTEGER,"
			+ ALARM_UPCOMING + " TEXT," + ALARM_START_DAY + " INTEGER" + ")";
	
	// Snooze table create statement
	private static final String CREATE_SNOOZE_TABLE = "CREATE TABLE "
			+ TABLE_SNOOZE + "(" + SNOOZE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ SNOOZE_UNIQUE_ID + " TEXT," + SNOOZE_TIME + " TEXT"+ ")";
	
	// Category table create statement
	private static final String CREATE_CATEGORY_TABLE = "CREATE TABLE "
			+ TABLE_CATEGORY + "(" + CATEGORY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ CATEGORY_NAME + " TEXT," + CATEGORY_SELECT + " INTEGER" + ")";

	// Identity table create statement
	private static final String CREATE_IDENTITY_TABLE = "CREATE TABLE "
			+ TABLE_IDENTITY + "(" + IDENTITY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ IDENTITY_KEY + " TEXT" + ")";
	
	// Image table create statement
	private String CREATE_IMAGE_TABLE = "CREATE TABLE "
			+ TABLE_IMAGE + "(" + IMAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ IMAGE_KEY + " INTEGER," + IMAGE_CATEGORY + " INTEGER,"
			+ IMAGE_URL + " TEXT," + IMAGE_USED + " INTEGER," + IMAGE_LOCATION + " TEXT"+ ")";
	
	// Rating table create statement
	private static final String CREATE_RATING_TABLE = "CREATE TABLE "
			+ TABLE_RATING + "(" + RATING_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ RATING_COUNT + " INTEGER"+ ")";

	// Shared Variable table create statement
	private static final String CREATE_SHARED_VARIABLE_TABLE = "CREATE TABLE "
			+ TABLE_SHARED_VARIABLE + "(" + SHARED_VARIABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ IMAGE_DOWNLOADER_LOCK + " BOOLEAN,"
			+ USER_REGISTER_LOCK + " BOOLEAN," + SHARED_ALARM_LOCK + " BOOLEAN," + OLD_ALARM_TIME + " TEXT"+ ")";

	public DatabaseHandler(Context context) {
		// No cursor factory is given. The file is only created or upgraded when
		// getReadableDatabase or getWritableDatabase is first called.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only on a fresh install and creates all seven tables empty. The single-row tables stay
	 * empty until addSharedValue() and add_rate() insert their rows.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// creating table
		db.execSQL(CREATE_ALARM_TABLE);
		db.execSQL(CREATE_SNOOZE_TABLE);
		db.execSQL(CREATE_CATEGORY_TABLE);
		db.execSQL(CREATE_IDENTITY_TABLE);
		db.execSQL(CREATE_IMAGE_TABLE);
		db.execSQL(CREATE_RATING_TABLE);
		db.execSQL(CREATE_SHARED_VARIABLE_TABLE);
	}

	/**
	 * Runs for any stored version below DATABASE_VERSION. It only makes sure the shared_variable
	 * table exists and has a row; the other tables keep their schema and data. It works on the db
	 * argument because calling getWritableDatabase from inside onUpgrade is rejected as a
	 * recursive open.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// creating table
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_SHARED_VARIABLE + "(" + SHARED_VARIABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ IMAGE_DOWNLOADER_LOCK + " BOOLEAN,"
				+ USER_REGISTER_LOCK + " BOOLEAN," + SHARED_ALARM_LOCK + " BOOLEAN," + OLD_ALARM_TIME + " TEXT"+ ")");
		
		//check entries are avaible or not
		if(!checkEntriesInSharedTable(db)){
			// add values in table 
			addSharedValue(db);
		}
	}
	
	public void resetImageTable() {
		// Dropping the table deletes every image row at once; files on disk named in image_loc are
		// not touched here.
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGE);
		db.execSQL(CREATE_IMAGE_TABLE);
	}
	
	// --------------- Alarm Table --------------- //
	public void add_Alarm(String time, int start_day) {
		// A new alarm starts switched on, set for all seven days, with repeat and vibrate on and
		// its list entry collapsed.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ALARM_TIME, time); // alarm time
		values.put(ALARM_ON_OFF, 1); // 1 = ON
		values.put(ALARM_DAY_MON, 1);
		values.put(ALARM_DAY_TUE, 1);
		values.put(ALARM_DAY_WED, 1);
		values.put(ALARM_DAY_THU, 1);
		values.put(ALARM_DAY_FRI, 1);
		values.put(ALARM_DAY_SAT, 1);
		values.put(ALARM_DAY_SUN, 1);
		values.put(ALARM_REPEAT, 1); // 1 means On, 0 means Off
		values.put(ALARM_VIBRATE, 1); // 1 means On, 0 means Off
		values.put(ALARM_EXPAND, 0); // 1 means Expand, 0 means Not Expand
		values.put(ALARM_UPCOMING, time); // upcoming alarm time
		// start_day comes from the caller, and most later edits (setDayValue, setChecked,
		// setAlarmTime, setOnOff) overwrite it as well.
		values.put(ALARM_START_DAY, start_day);

		db.insert(TABLE_ALARM, null, values);
		db.close();
	}

	/**
	 * Returns repeat and start_day as strings. Both map values are null when no alarm has this id.
	 * The id is joined straight into the SQL text, so it has to be a numeric string.
	 */
	public HashMap<String, String> startDay(String id) {
		HashMap<String, String> alarm = new HashMap<String, String>();
		String alarm_repeat = null;
		String alarm_start_day = null;

		String selectQuery = "SELECT " + ALARM_REPEAT + "," + ALARM_START_DAY
				+ " FROM " + TABLE_ALARM + " WHERE " + ALARM_ID + "=" + id;

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);

		// Since alarm_id is the primary key, the loop runs at most once; if it ran more, the last
		// row's values would win.
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					alarm_repeat = cursor.getString(cursor
							.getColumnIndex(ALARM_REPEAT));
					alarm_start_day = cursor.getString(cursor
							.getColumnIndex(ALARM_START_DAY));
				} while (cursor.moveToNext());
			}
		}
		alarm.put(ALARM_REPEAT, alarm_repeat);
		alarm.put(ALARM_START_DAY, alarm_start_day);

		cursor.close();
		return alarm;
	}

	/**
	 * The cursor is returned open over all alarm columns, and the caller has to close it.
	 */
	public Cursor get_Alarms() {
		String selectQuery = "SELECT * FROM " + TABLE_ALARM;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		return cursor;
	}

	/**
	 * Walks every alarm id with no ORDER BY and keeps whichever id the cursor returns last. It
	 * returns null when the table is empty.
	 */
	public String get_LastAlarmId() {
		String selectQuery = "SELECT " + ALARM_ID + " FROM " + TABLE_ALARM;
		String id = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					id = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		}
		return id;
	}

	/**
	 * The id is passed as a bound argument rather than joined into the SQL. An id that matches
	 * nothing deletes nothing.
	 */
	public void remove_Alarms(String alarm_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		db.delete(TABLE_ALARM, ALARM_ID + "=?", new String[] { alarm_id });
		db.close();
	}

	/**
	 * Reads one alarm into a string map and builds the readable day list in alarm_days while
	 * counting the selected days.
	 */
	public HashMap<String, String> get_Alarm(String id) {
		HashMap<String, String> alarm = new HashMap<String, String>();
		// If no row matches, count stays 0, so alarm_days becomes "No day selected" and every
		// other map value is null.
		int count = 0;
		String alarm_days = "";
		String alarm_expand = null, alarm_mon = null, alarm_tue = null, alarm_wed = null, alarm_thu = null, alarm_fri = null, alarm_sat = null, alarm_sun = null, alarm_time = null, alarm_on_off = null, alarm_repeat = null, alarm_vibrate = null;

		String selectQuery = "SELECT * FROM " + TABLE_ALARM + " WHERE "
				+ ALARM_ID + "=" + id;

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);

		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					alarm_expand = cursor.getString(cursor
							.getColumnIndex(ALARM_EXPAND));
					alarm_time = cursor.getString(cursor
							.getColumnIndex(ALARM_TIME));
					alarm_on_off = cursor.getString(cursor
							.getColumnIndex(ALARM_ON_OFF));
					alarm_repeat = cursor.getString(cursor
							.getColumnIndex(ALARM_REPEAT));
					alarm_vibrate = cursor.getString(cursor
							.getColumnIndex(ALARM_VIBRATE));
					alarm_mon = cursor.getString(cursor
							.getColumnIndex(ALARM_DAY_MON));
					// Day flags are compared as the text "1". This expects every day column to
					// hold a value, as add_Alarm writes all seven.
					if (alarm_mon.equalsIgnoreCase("1")) {
						// Each selected day is followed by two spaces. For example, MON and WED
						// set gives "MON  WED  ".
						alarm_days += ALARM_DAY_MON + "  ";
						count++;
					}
					alarm_tue = cursor.getString(cursor
							.getColumnIndex(ALARM_DAY_TUE));
					if (alarm_tue.equalsIgnoreCase("1")) {
						alarm_days += ALARM_DAY_TUE + "  ";
						count++;
					}
					alarm_wed = cursor.getString(cursor
							.getColumnIndex(ALARM_DAY_WED));
					if (alarm_wed.equalsIgnoreCase("1")) {
						alarm_days += ALARM_DAY_WED + "  ";
						count++;
					}
					alarm_thu = cursor.getString(cursor
							.getColumnIndex(ALARM_DAY_THU));
					if (alarm_thu.equalsIgnoreCase("1")) {
						alarm_days += ALARM_DAY_THU + "  ";
						count++;
					}
					alarm_fri = cursor.getString(cursor
							.getColumnIndex(ALARM_DAY_FRI));
					if (alarm_fri.equalsIgnoreCase("1")) {
						alarm_days += ALARM_DAY_FRI + "  ";
						count++;
					}
					alarm_sat = cursor.getString(cursor
							.getColumnIndex(ALARM_DAY_SAT));
					if (alarm_sat.equalsIgnoreCase("1")) {
						alarm_days += ALARM_DAY_SAT + "  ";
						count++;
					}
					alarm_sun = cursor.getString(cursor
							.getColumnIndex(ALARM_DAY_SUN));
					if (alarm_sun.equalsIgnoreCase("1")) {
						// SUN is the last day in the list, so no spacing is added after it.
						alarm_days += ALARM_DAY_SUN;
						count++;
					}
				} while (cursor.moveToNext());
			}
		}
		// All seven flags set replaces the list with "Every day". For example, an alarm straight
		// from add_Alarm has count 7.
		if (count == 7) {
			alarm_days = "Every day";
		}
		if (count == 0) {
			alarm_days = "No day selected";
		}
		alarm.put(ALARM_EXPAND, alarm_expand);
		alarm.put(ALARM_TIME, alarm_time);
		alarm.put(ALARM_ON_OFF, alarm_on_off);
		alarm.put(ALARM_DAYS, alarm_days);
		alarm.put(ALARM_DAY_MON, alarm_mon);
		alarm.put(ALARM_DAY_TUE, alarm_tue);
		alarm.put(ALARM_DAY_WED, alarm_wed);
		alarm.put(ALARM_DAY_THU, alarm_thu);
		alarm.put(ALARM_DAY_FRI, alarm_fri);
		alarm.put(ALARM_DAY_SAT, alarm_sat);
		alarm.put(ALARM_DAY_SUN, alarm_sun);
		alarm.put(ALARM_REPEAT, alarm_repeat);
		alarm.put(ALARM_VIBRATE, alarm_vibrate);

		cursor.close();
		return alarm;
	}

	/**
	 * Works the same way as startDay but returns repeat and vibrate; both are null for an unknown
	 * id.
	 */
	public HashMap<String, String> get_Repeat_Vubrate(String id) {
		HashMap<String, String> alarm = new HashMap<String, String>();
		String alarm_repeat = null, alarm_vibrate = null;
		String selectQuery = "SELECT " + ALARM_REPEAT + "," + ALARM_VIBRATE
				+ " FROM " + TABLE_ALARM + " WHERE " + ALARM_ID + "=" + id;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					alarm_repeat = cursor.getString(cursor
							.getColumnIndex(ALARM_REPEAT));
					alarm_vibrate = cursor.getString(cursor
							.getColumnIndex(ALARM_VIBRATE));
				} while (cursor.moveToNext());
			}
		}
		alarm.put(ALARM_REPEAT, alarm_repeat);
		alarm.put(ALARM_VIBRATE, alarm_vibrate);

		cursor.close();
		return alarm;
	}

	public void update_Expand_day(int id, int expand) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(ALARM_EXPAND, expand);

		// The id is written as a quoted text literal, but it still matches because alarm_id has
		// integer affinity and the text is converted before comparing.
		db.update(TABLE_ALARM, values, ALARM_ID + " = '" + id + "'", null);
	}

	/**
	 * The day argument is placed into the SELECT as a column name, so it must be one of the
	 * ALARM_DAY_* constants. The result is the stored flag as a string, or null if no row matches.
	 */
	public String getDayValue(String id, String day) {
		String selectQuery = "SELECT " + day + " FROM " + TABLE_ALARM
				+ " WHERE " + ALARM_ID + "=" + id;
		String day_value = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					day_value = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return day_value;
	}

	/**
	 * Writes one day flag and, in the same update, overwrites start_day.
	 */
	public void setDayValue(String id, String day, String value, int start_day) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(day, value);
		values.put(ALARM_START_DAY, start_day);

		db.update(TABLE_ALARM, values, ALARM_ID + " = '" + id + "'", null);
	}

	/**
	 * Clears the expand flag on every alarm, one update per id. The same ContentValues is reused
	 * for each row, because it only ever holds expand = 0.
	 */
	public void setAllExpandZero() {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		int id;

		String selectQuery = "SELECT " + ALARM_ID + " FROM " + TABLE_ALARM;

		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					values.put(ALARM_EXPAND, 0); // 1 means Expand, 0 means Not
													// Expand
					id = cursor.getInt(cursor.getColumnIndex(ALARM_ID));
					db.update(TABLE_ALARM, values, ALARM_ID + " = " + "'" + id
							+ "'", null);
				} while (cursor.moveToNext());
			}
		}

	}

	/**
	 * checkedButton is used as the column name, so any alarm column can be set this way. start_day
	 * is overwritten along with it.
	 */
	public void setChecked(String id, String checkedButton,
			String checkedValue, int start_day) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(checkedButton, checkedValue);
		values.put(ALARM_START_DAY, start_day);

		db.update(TABLE_ALARM, values, ALARM_ID + " = '" + id + "'", null);
	}

	/**
	 * Changes only alarm_time and start_day. The upcoming column is left as it was until
	 * updateAlarmUpcomingInDb is called.
	 */
	public void setAlarmTime(String time, String alarm_id, int start_day) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(ALARM_TIME, time);
		values.put(ALARM_START_DAY, start_day);

		db.update(TABLE_ALARM, values, ALARM_ID + " = '" + alarm_id + "'", null);
	}

	/**
	 * action is written as the on/off flag, which add_Alarm sets to 1 for on.
	 */
	public void setOnOff(int action, String alarm_id, int start_day) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(ALARM_ON_OFF, action);
		values.put(ALARM_START_DAY, start_day);

		db.update(TABLE_ALARM, values, ALARM_ID + " = '" + alarm_id + "'", null);
	}

	/**
	 * Returns true if any alarm has on_off "1". Only when none does, it returns true if the snooze
	 * table has any row at all.
	 */
	public boolean checkAnyAlarmON() {
		boolean status = false;
		int count = 1;
		String selectAlarm = "SELECT " + ALARM_ON_OFF + " FROM " + TABLE_ALARM;
		String selectSnooze = "SELECT * FROM " + TABLE_SNOOZE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectAlarm, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					// count moves from 1 to 2 at the first alarm that is on, so later rows cannot
					// change the result and the snooze check below is skipped.
					if (count == 1) {
						if (cursor.getString(0).equalsIgnoreCase("1")) {
							status = true;
							count = 2;
						}
					}
				} while (cursor.moveToNext());
			}
		}

		cursor.close();
		cursor = db.rawQuery(selectSnooze, null);

		// For example, all alarms off with one pending snooze row gives true; all alarms off with
		// no snoozes gives false.
		if (count == 1) {
			if (cursor.getCount() > 0) {
				status = true;
			}
		}
		cursor.close();
		return status;
	}

	// Update Upcoming Alarm
	public void updateAlarmUpcomingInDb(String id, String upTime) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		// upTime is stored as the text the caller passes in, with no conversion.
		values.put(ALARM_UPCOMING, upTime);

		db.update(TABLE_ALARM, values, ALARM_ID + " = '" + id + "'", null);
	}

	// get upcoming alarms
	public Cursor getUpcomingAlarm() {
		// The cursor has a single column and no alarm_id, so each row can only be matched to an
		// alarm by its position. The caller has to close it.
		String selectQuery = "SELECT " + ALARM_UPCOMING + " FROM " + TABLE_ALARM;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		return cursor;
	}

	// --------------- Snooze Table --------------- //

	public void add_Snooze(String time, String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The autoincrement snooze_id is separate from the caller's id, which is stored as the
		// unique id used later for removal.
		values.put(SNOOZE_TIME, time); // alarm time
		values.put(SNOOZE_UNIQUE_ID, id);

		db.insert(TABLE_SNOOZE, null, values);
		db.close();
	}

	/**
	 * Every snooze row with this unique id is deleted, so duplicates are removed together.
	 */
	public void remove_Snooze_Alarms(String snooze_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		db.delete(TABLE_SNOOZE, SNOOZE_UNIQUE_ID + "=?",
				new String[] { snooze_id });
		db.close();
	}

	/**
	 * Returns an open cursor over every snooze row, and the caller has to close it.
	 */
	public Cursor getAllsnooze() {
		String selectQuery = "SELECT * FROM " + TABLE_SNOOZE;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		return cursor;
	}

	// --------------- Identity Table --------------- //

	public void add_Identity_key(String Key) {
		// Each call adds a new row; nothing stops several keys from building up, and get_Identity
		// returns them all.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(IDENTITY_KEY, Key);
		
		db.insert(TABLE_IDENTITY, null, values);
		db.close();
	}

	/**
	 * Returns only the key column, one row per stored key. The caller has to close the cursor.
	 */
	public Cursor get_Identity() {
		String selectQuery = "SELECT " + IDENTITY_KEY + " FROM "
				+ TABLE_IDENTITY;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		return cursor;
	}

	// --------------- Category Table --------------- //

	public void add_Category(String catName) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CATEGORY_NAME, catName);
		// New categories start selected, so their images are included in image selection right
		// away.
		values.put(CATEGORY_SELECT, 1); // selected by default

		db.insert(TABLE_CATEGORY, null, values);
		db.close();
	}

	public Cursor get_Category() {
		// cat_id is renamed to _id because Android's CursorAdapter needs a column with that exact
		// name.
		String selectCategoryQuery = "SELECT " + CATEGORY_ID + " as _id,"
				+ CATEGORY_NAME + "," + CATEGORY_SELECT + " FROM "
				+ TABLE_CATEGORY;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectCategoryQuery, null);
		return cursor;
	}

	/**
	 * Returns the highest category id as a string, or null if there are no categories.
	 */
	public String lastCatgoryID() {
		String lastID = null;
		String selectLastCategoryQuery = "SELECT " + CATEGORY_ID + " FROM "
				+ TABLE_CATEGORY + " ORDER BY " + CATEGORY_ID
				+ " DESC LIMIT 1";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectLastCategoryQuery, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				lastID = cursor.getString(0);
			}
		}
		return lastID;
	}

	/**
	 * The id is quoted as text here, which still matches through the column's integer affinity.
	 */
	public void setRadioButtonValue(String id, int value) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(CATEGORY_SELECT, value);

		db.update(TABLE_CATEGORY, values, CATEGORY_ID + " = '" + id + "'", null);
	}

	/**
	 * Returns 0 when no category has this id, the same value as an unselected category.
	 */
	public int getRadioButtonValue(String id) {
		int value = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT " + CATEGORY_SELECT + " FROM "
				+ TABLE_CATEGORY + " WHERE " + CATEGORY_ID + "=" + id;

		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					value = cursor.getInt(cursor
							.getColumnIndex(CATEGORY_SELECT));
				} while (cursor.moveToNext());
			}
		}
		return value;
	}

	// --------------- Image Table --------------- //

	public void addImage(int image_key, String image_url, int image_used,
			String image_location, int categoty) {
		// The image_location argument becomes the row's image_loc. While it is 0 the row is listed
		// by getNotDownlodedImages; updateLocation later stores the file path.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(IMAGE_KEY, image_key);
		values.put(IMAGE_URL, image_url);
		values.put(IMAGE_USED, image_used);
		values.put(IMAGE_LOCATION, image_location);
		values.put(IMAGE_CATEGORY, categoty);

		db.insert(TABLE_IMAGE, null, values);
		db.close();
	}

	/**
	 * Returns an open cursor over every image row whose location is 0, for the caller to work
	 * through and close.
	 */
	public Cursor getNotDownlodedImages() {
		String selectCategoryQuery = "SELECT * FROM " + TABLE_IMAGE + " WHERE "
				+ IMAGE_LOCATION + " = " + 0;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectCategoryQuery, null);
		return cursor;
	}

	// get the key of a downloaded, unused image from the selected categories
	public int getNewImageLocation() {
		// 0 is the "nothing found" result. It is returned both when no category is selected and
		// when no image matches.
		int image_key = 0;
		int count = 0;
		SQLiteDatabase db = this.getReadableDatabase();

		// get the category condition
		String selectCategoryQuery = "SELECT " + CATEGORY_ID + " FROM "
				+ TABLE_CATEGORY + " WHERE " + CATEGORY_SELECT + " = 1";
		// Builds the filter on the selected categories. For example, selected ids 2 and 5 give "
		// AND image_cat IN (2 , 5)".
		String category = "";
		int category_count = 0;
		Cursor cursorCategory = db.rawQuery(selectCategoryQuery, null);
		if (cursorCategory.getCount() == 0) {
			image_key = 0;
		} else {

			if (cursorCategory.getCount() > 0) {
				if (cursorCategory.moveToFirst()) {
					do {
						if (category_count == 0) {
							category = " AND " + IMAGE_CATEGORY + " IN ("
									+ cursorCategory.getString(0);
							category_count++;
						} else {
							category += " , " + cursorCategory.getString(0);
							category_count++;
						}
						// The closing parenthesis is added only after the last category row, when
						// the running count equals the cursor's row count.
						if (category_count == cursorCategory.getCount()) {
							category += ")";
						}
					} while (cursorCategory.moveToNext());
				}
			}

			// Looks for one image that has a stored location and a used flag of 1, in one of the
			// selected categories.
			String selectImageKeyQuery = "SELECT " + IMAGE_KEY + ","
					+ IMAGE_LOCATION + " FROM " + TABLE_IMAGE + " WHERE "
					+ IMAGE_LOCATION + "!=0 AND " + IMAGE_USED + " = 1"
					+ category + " LIMIT 1";

			Cursor cursor = db.rawQuery(selectImageKeyQuery, null);

			if (cursor.getCount() == 0) {
				image_key = 0;
			} else {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							// Because of LIMIT 1 there is at most one row. The location check
							// repeats the SQL condition, and count keeps only the first key.
							if (!cursor.getString(1).equalsIgnoreCase("0")) {
								if (count == 0) {
									image_key = cursor.getInt(0);
									count++;
								}
							}
						} while (cursor.moveToNext());
					}
				}
			}
			cursor.close();
		}
		cursorCategory.close();
		return image_key;
	}

	/**
	 * Returns true when fewer than five images with a used flag of 1 remain in the selected
	 * categories. For example, 3 matching rows give true and 5 give false.
	 */
	public boolean countUnusedImages() {
		boolean status = false;

		SQLiteDatabase db = this.getReadableDatabase();

		// get the category condition
		String selectCategoryQuery = "SELECT " + CATEGORY_ID + " FROM "
				+ TABLE_CATEGORY + " WHERE " + CATEGORY_SELECT + " = 1";
		String category = "";
		int category_count = 0;
		Cursor cursorCategory = db.rawQuery(selectCategoryQuery, null);

		// If no category is selected, the filter stays empty and the count below covers images
		// from every category.
		if (cursorCategory.getCount() > 0) {
			if (cursorCategory.moveToFirst()) {
				do {
					if (category_count == 0) {
						category = " AND " + IMAGE_CATEGORY + " IN ("
								+ cursorCategory.getString(0);
						category_count++;
					} else {
						category += " , " + cursorCategory.getString(0);
						category_count++;
					}
					if (category_count == cursorCategory.getCount()) {
						category += ")";
					}
				} while (cursorCategory.moveToNext());
			}
		}

		String selectUnusedQuery = "SELECT " + IMAGE_KEY + " FROM "
				+ TABLE_IMAGE + " WHERE " + IMAGE_USED + " = 1 " + category;

		Cursor cursor = db.rawQuery(selectUnusedQuery, null);
		if (cursor.getCount() < 5) {
			status = true;
		}
		cursorCategory.close();
		cursor.close();
		return status;
	}

	// Get Image location
	public String getImageLocation(int image_key) {
		// Returns the first stored location for this key, or null when the key has no row.
		String location = null;
		String getImageLocationQuery = "SELECT " + IMAGE_LOCATION + " FROM "
				+ TABLE_IMAGE + " WHERE " + IMAGE_KEY + " = " + image_key;
		Cursor cursor = this.getReadableDatabase().rawQuery(
				getImageLocationQuery, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				location = cursor.getString(0);
			}
		}
		cursor.close();
		return location;
	}

	// Mark the image as used and delete its file
	public void updateSystemAfterImageUsed(int image_key) {
		// Marks the image as used (2) first, then looks up its stored location.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(IMAGE_USED, 2);

		db.update(TABLE_IMAGE, values, IMAGE_KEY + " = '" + image_key + "'",
				null);

		// Delete file from directory
		String location = getImageLocation(image_key);
		// The row is deleted only when its file exists and has been removed. If the file is
		// missing, the row stays with its used flag set to 2.
		if (location != null) {
			File file = new File(location);
			if (file.exists()) {
				file.delete();
				db.delete(TABLE_IMAGE, IMAGE_KEY + "=?",
						new String[] { Integer.toString(image_key) });
			}
		}

		db.close();
	}

	/**
	 * Stores the file path for this key. This takes the row out of the location-0 set returned by
	 * getNotDownlodedImages.
	 */
	public void updateLocation(int key, String location) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(IMAGE_LOCATION, location);

		db.update(TABLE_IMAGE, values, IMAGE_KEY + " = '" + key + "'", null);
	}

	/**
	 * Returns a comma list of the unselected category ids, always starting with "0". For example,
	 * unselected ids 3 and 7 give "0,3,7", and "0" alone when every category is selected.
	 */
	public String getExceptCategory() {
		String exceptCategory = "0";
		String selectExceptCategoryQuery = "SELECT " + CATEGORY_ID + " FROM "
				+ TABLE_CATEGORY + " WHERE " + CATEGORY_SELECT + "=0";
		Cursor cursor = this.getReadableDatabase().rawQuery(
				selectExceptCategoryQuery, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					exceptCategory += "," + cursor.getString(0);
				} while (cursor.moveToNext());
			}
		}
		return exceptCategory;
	}

	// --------------- Rating Table --------------- //
	public void add_rate() {
		// Inserts a row with count 0. updateRateCount and getRateCount only use id 1, so only the
		// first row inserted is ever used.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(RATING_COUNT, 0);

		db.insert(TABLE_RATING, null, values);
		db.close();
	}

	public void updateRateCount(int count) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		// Replaces the stored count with the given value; it does not add to it.
		values.put(RATING_COUNT, count);

		db.update(TABLE_RATING, values, RATING_ID + " = '" + 1 + "'", null);
	}

	// get rate count
	public int getRateCount() {
		// Returns 0 when row 1 does not exist, the same as a count that was never raised.
		int rate_count = 0;
		String selectRateCountQuery = "SELECT " + RATING_COUNT + " FROM "
				+ TABLE_RATING + " WHERE " + RATING_ID + "=1";
		Cursor cursor = this.getReadableDatabase().rawQuery(
				selectRateCountQuery, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				rate_count = cursor.getInt(cursor.getColumnIndex(RATING_COUNT));
			}
		}
		cursor.close();
		return rate_count;
	}

	// --------------- Shared variable Table --------------- //

	public void addSharedValue(SQLiteDatabase db) {
		// This version works on the database passed in and does not close it, so onUpgrade can use
		// it while the helper holds that connection. Android stores each true as 1, and
		// old_alarm_time starts as the text "0".
		ContentValues values = new ContentValues();

		values.put(IMAGE_DOWNLOADER_LOCK, true);
		values.put(USER_REGISTER_LOCK, true);
		values.put(SHARED_ALARM_LOCK, true);
		values.put(OLD_ALARM_TIME, "0");

		db.insert(TABLE_SHARED_VARIABLE, null, values);
	}
	
	/**
	 * Inserts the same starting row through the helper's own connection and then closes it. It
	 * does not check for an existing row the way onUpgrade does.
	 */
	public void addSharedValue() {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = this.getWritableDatabase();
		
		values.put(IMAGE_DOWNLOADER_LOCK, true);
		values.put(USER_REGISTER_LOCK, true);
		values.put(SHARED_ALARM_LOCK, true);
		values.put(OLD_ALARM_TIME, "0");
		
		db.insert(TABLE_SHARED_VARIABLE, null, values);
		db.close();
		
	}
	
	// update one lock flag: 1 = ImageLock, 2 = Register, 3 = shared alarm lock
	public void updateSharedBoolean(int variable, boolean value) {
		// Only variable values 1, 2 and 3 choose a column. The update always targets the row with
		// id 1.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		if (variable == 1) {
			values.put(IMAGE_DOWNLOADER_LOCK, value);
		}
		if (variable == 2) {
			values.put(USER_REGISTER_LOCK, value);
		}
		if (variable == 3) {
			values.put(SHARED_ALARM_LOCK, value);
		}
		db.update(TABLE_SHARED_VARIABLE, values,
				SHARED_VARIABLE_ID + " = '1'", null);
	}

	public void updateoldAlarmTime(long time) {
		// Stored as a decimal string, which getOldAlarmTime turns back into a long. For example,
		// 90000 is stored as "90000".
		String old_time = Long.toString(time);
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(OLD_ALARM_TIME, old_time);
		db.update(TABLE_SHARED_VARIABLE, values,
				SHARED_VARIABLE_ID + " = '1'", null);
	}

	// 1 = ImageLock, 2 = Register, 3 = shared alarm lock
	public boolean getSharedBoolean(int variable) {
		// The SELECT has no id filter, so the flag is read from the first row returned. Any stored
		// value above 0 counts as true.
		String query = null;
		boolean value = false;
		if (variable == 1) {
			query = "SELECT " + IMAGE_DOWNLOADER_LOCK + " FROM "
					+ TABLE_SHARED_VARIABLE;
		}
		if (variable == 2) {
			query = "SELECT " + USER_REGISTER_LOCK + " FROM "
					+ TABLE_SHARED_VARIABLE;
		}
		if (variable == 3) {
			query = "SELECT " + SHARED_ALARM_LOCK + " FROM "
					+ TABLE_SHARED_VARIABLE;
		}
		Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0) {
					value = true;
				} else {
					value = false;
				}
			}
		}
		Log.i(DATABASE_TAG, "Variable :" + variable + " value:" + cursor.getInt(0));
		cursor.close();
		return value;
	}

	public long getOldAlarmTime() {
		// Returns 0 when there is no row; otherwise it parses the stored text back into a long.
		long old_time = 0;
		String query = "SELECT " + OLD_ALARM_TIME + " FROM "
				+ TABLE_SHARED_VARIABLE;
		Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				old_time = Long.parseLong(cursor.getString(0));
			}
		}
		Log.i(DATABASE_TAG, "old_time " + old_time);
		cursor.close();
		return old_time;
	}
	
	// Check table values 
	public boolean checkEntriesInSharedTable(SQLiteDatabase db) {
		// Returns whether the shared table has at least one row. It works on the given database so
		// that onUpgrade can call it during an upgrade.
		String query = "SELECT " + OLD_ALARM_TIME + " FROM "
				+ TABLE_SHARED_VARIABLE;
		Cursor cursor = db.rawQuery(query, null);
		return cursor.getCount() > 0;
	}
}
