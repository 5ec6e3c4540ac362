/*
 * Stores the alarm app's data in one SQLite file: alarms, snooze entries, identity keys, image
 * categories, downloadable images, a rating counter and a row of shared flags. Each method opens
 * the database through getWritableDatabase or getReadableDatabase, runs one query or update, and
 * returns a map, a single value or an open Cursor that the caller must close. An alarm is a row
 * keyed by alarm_id with one integer flag per weekday, and get_Alarm turns those flags into a
 * display string. Image selection is filtered by the category table, so only images whose
 * image_cat belongs to a category with cat_selected = 1 are counted or picked. Updates to the
 * rating and shared-variable tables target the row whose id is 1, so add_rate and addSharedValue
 * must have inserted that row first.
 */
package com.main.happymorning.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class DatabaseHandler extends SQLiteOpenHelper {
	
	/**
	 * Log tag, used by getOldAlarmTime.
	 */
	private String DATABASE_TAG = "Database";
	
	/**
	 * Raising this number makes the framework call onUpgrade on devices that already have an older
	 * file.
	 */
	private static final int DATABASE_VERSION = 4;

	private static final String DATABASE_NAME = "happy_morning.db";

	/**
	 * Table names used in queries. onCreate and several queries also spell these names out
	 * literally, so a rename must be made in both places.
	 */
	private static final String TABLE_IMAGE = "image_table";
	private static final String TABLE_ALARM = "alarm_table";
	private static final String TABLE_SNOOZE = "snooze_table";
	private static final String TABLE_IDENTITY = "identity_table";
	private static final String TABLE_CATEGORY = "category_table";
	
	private static final String TABLE_RATING = "rating_table";
	private static final String TABLE_SHARED_VARIABLE = "shared_variable";
	
	// Shared variable table Columns names 

	public static final String SHARED_VARIABLE_ID = "id";
	/**
	 * These lock columns are declared BOOLEAN. ContentValues booleans are stored by Android as the
	 * integers 1 and 0.
	 */
	public static final String IMAGE_DOWNLOADER_LOCK = "image_lock";
	public static final String USER_REGISTER_LOCK = "register_lock";
	public static final String SHARED_ALARM_LOCK = "shared_lock";
	/**
	 * Stored as TEXT but read back with Long.parseLong, so only decimal digit strings may be
	 * written here. addSharedValue seeds it with "0".
	 */
	public static final String OLD_ALARM_TIME = "old_alarm_time";

	
	// rating table columns names
	
	public static final String RATING_ID = "rate_id";
	public static final String RATING_COUNT = "rate_count";
	
	// Identity table columns names
	public static final String IDENTITY_ID = "iden_id";
	public static final String IDENTITY_KEY = "iden_key";
	
	// Categories table Columns names
	public static final String CATEGORY_ID = "cat_id";
	public static final String CATEGORY_NAME = "cat_name";
	public static final String CATEGORY_SELECT = "cat_selected";

	/**
	 * image_used holds 1 while an image is unused and 2 once shown. image_loc holds "0" until the
	 * file is downloaded, and after that it holds the local file path.
	 */
	private static final String CREATE_IMAGE_TABLE = "CREATE TABLE "
			+ TABLE_IMAGE + "(" + "image_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "image_key INTEGER," + "image_cat INTEGER," + "image_url TEXT,"
			+ "image_used INTEGER," + "image_loc TEXT" + ")";

	/**
	 * These names must match the columns written literally in CREATE_IMAGE_TABLE above.
	 */
	public static final String IMAGE_ID = "image_id";
	public static final String IMAGE_KEY = "image_key";
	public static final String IMAGE_CATEGORY = "image_cat";
	public static final String IMAGE_URL = "image_url";
	public static final String IMAGE_USED = "image_used";
	public static final String IMAGE_LOCATION = "image_loc";

	// Alarm table columns names and create statement
	public static final String ALARM_ID = "alarm_id";
	public static final String ALARM_TIME = "alarm_time";
	public static final String ALARM_ON_OFF = "alarm_on_off";
	public static final String ALARM_EXPAND = "alarm_expand";
	/**
	 * Weekday column names. get_Alarm also uses them as map keys, and callers pass them as the
	 * column argument of getDayValue, setDayValue and setChecked.
	 */
	public static final String ALARM_DAY_MON = "MON";
	public static final String ALARM_DAY_TUE = "TUE";
	public static final String ALARM_DAY_WED = "WED";
	public static final String ALARM_DAY_THU = "THU";
	public static final String ALARM_DAY_FRI = "FRI";
	public static final String ALARM_DAY_SAT = "SAT";
	public static final String ALARM_DAY_SUN = "SUN";
	public static final String ALARM_VIBRATE = "Vibrate";
	public static final String ALARM_REPEAT = "Repeat";
	public static final String ALARM_UPCOMING = "upcoming";
	public static final String ALARM_DAYS = "alarm_days";
	public static final String ALARM_START_DAY = "start_day";
	/**
	 * A weekday column holding 1 marks that day as active. Repeat, Vibrate and alarm_on_off use 1
	 * for on.
	 */
	private static final String CREATE_ALARM_TABLE = "CREATE TABLE alarm_table"
			+ "(" + "alarm_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "alarm_time TEXT," + "alarm_on_off INTEGER," + "MON INTEGER,"
			+ "TUE INTEGER," + "WED INTEGER," + "THU INTEGER,"
			+ "FRI INTEGER," + "SAT INTEGER," + "SUN INTEGER,"
			+ "Repeat INTEGER," + "Vibrate INTEGER," + "alarm_expand INTEGER,"
			+ "upcoming TEXT," + "start_day INTEGER)";
	
	//snooze table create statement
	public static final String SNOOZE_ID = "snooze_id";
	public static final String SNOOZE_TIME = "snooze_time";
	public static final String SNOOZE_UNIQUE_ID = "unique_id";
	/**
	 * unique_id is the caller-supplied key. remove_Snooze_Alarms deletes by it, not by snooze_id.
	 */
	private static final String CREATE_SNOOZE_TABLE = "CREATE TABLE snooze_table"
			+ "(" + "snooze_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "unique_id TEXT," + "snooze_time TEXT)";
	
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet. It creates all seven tables but inserts
	 * no rows, so updates aimed at id 1 in the rating and shared tables change nothing until
	 * add_rate or addSharedValue is called.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The identity, category, rating and shared-variable schemas are local to this method.
		// onUpgrade repeats the shared-variable one, so both copies must be kept identical.
		String CREATE_IDENTITY_TABLE = "CREATE TABLE identity_table(iden_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "iden_key TEXT)";
		String CREATE_CATEGORY_TABLE = "CREATE TABLE category_table(cat_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "cat_name TEXT,"
				+ "cat_selected INTEGER)";
		
		String CREATE_RATING_TABLE = "CREATE TABLE rating_table(rate_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "rate_count INTEGER)";
		
		String CREATE_SHARED_VARIABLE_TABLE = "CREATE TABLE shared_variable(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "image_lock BOOLEAN,"
				+ "register_lock BOOLEAN,"
				+ "shared_lock BOOLEAN,"
				+ "old_alarm_time TEXT)";
		
		db.execSQL(CREATE_ALARM_TABLE);
		db.execSQL(CREATE_SNOOZE_TABLE);
		db.execSQL(CREATE_CATEGORY_TABLE);
		db.execSQL(CREATE_IDENTITY_TABLE);
		db.execSQL(CREATE_IMAGE_TABLE);
		
		db.execSQL(CREATE_RATING_TABLE);
		db.execSQL(CREATE_SHARED_VARIABLE_TABLE);
		 
	}

	/**
	 * Ignores oldVersion and newVersion. For any upgrade it only makes sure shared_variable exists
	 * and holds a row, and every other table keeps its existing schema and data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		String CREATE_SHARED_VARIABLE_TABLE = "CREATE TABLE IF NOT EXISTS shared_variable(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "image_lock BOOLEAN,"
				+ "register_lock BOOLEAN,"
				+ "shared_lock BOOLEAN,"
				+ "old_alarm_time TEXT)";
		
		db.execSQL(CREATE_SHARED_VARIABLE_TABLE);
	    // Seeding only when the table is empty prevents a second row (id 2) on repeated upgrades.
	    // The update methods only touch id 1.
	    if(!checkEntriesInSharedTable(db)){
	    	addSharedValue(db);
	    }
		
	}
	
	/**
	 * This is used to recreate Image table 
	 */
	public void resetImageTable(){
		
		// Drops every image row, so downloaded file paths are forgotten. The files themselves are
		// not deleted here.
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGE);
		db.execSQL(CREATE_IMAGE_TABLE);
	}

	/**
	 * This is used to add Alarm to database
	 * @param time
	 * @param start_day 
	 */
	public void add_Alarm(String time, int start_day) {

		// A new alarm starts switched on, active on all seven days, repeating, vibrating and
		// collapsed (expand 0). upcoming is set to the same time string until
		// updateAlarmUpcomingInDb replaces it. get_LastAlarmId is the way to learn the generated
		// id.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ALARM_TIME, time);
		values.put(ALARM_ON_OFF, 1);
		values.put(ALARM_DAY_MON, 1);
		values.put(ALARM_DAY_TUE, 1);
		values.put(ALARM_DAY_WED, 1);
		values.put(ALARM_DAY_THU, 1);
		values.put(ALARM_DAY_FRI, 1);
		values.put(ALARM_DAY_SAT, 1);
		values.put(ALARM_DAY_SUN, 1);
		values.put(ALARM_REPEAT, 1);
		values.put(ALARM_VIBRATE, 1);
		values.put(ALARM_EXPAND, 0);
		values.put(ALARM_UPCOMING, time);
		values.put(ALARM_START_DAY, start_day);
		db.insert(TABLE_ALARM, null, values);
		db.close();

	}
	
	/**
	 * This is to get start day and repeat value 
	 * 
	 * @param string id
	 * @return HashMap with Repeat and start day
	 */

	public HashMap<String, String> startDay(String id){
		
		// Reads Repeat and start_day for one alarm. alarm_id is the primary key, so the loop sees
		// at most one row. With no match, both keys are still put into the map with null values.
		HashMap<String, String> alarm = new HashMap<String, String>();
		String alarm_start_day;
		String alarm_repeat = null;
		String selectQuery = "SELECT Repeat,start_day FROM alarm_table WHERE alarm_id=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(id) });
		cursor.moveToFirst();
		alarm_start_day = null;
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					 alarm_repeat = cursor.getString(cursor.getColumnIndex("Repeat"));
	                 alarm_start_day = cursor.getString(cursor.getColumnIndex("start_day"));
					
				} while (cursor.moveToNext());
			}
		}
		alarm.put("Repeat",alarm_repeat);
		alarm.put("start_day", alarm_start_day);
		cursor.close();
		return alarm;
	}
	
	/**
	 * This is used to get all Alarm details from database
	 * @return cursor
	 */
	
	public Cursor get_Alarms() {

		// Returns an open cursor over every column of every alarm. The caller owns it and must
		// close it.
		String selectQuery = "SELECT * FROM alarm_table";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		return cursor;

	}
	
	/**
	 * This is to get id of last added alarm 
	 * @return String
	 */
	public String get_LastAlarmId() {

		// Walks every alarm_id and keeps the one visited last, since the query has no ORDER BY.
		// Returns null when the table is empty.
		String id = null;
		String selectQuery = "SELECT alarm_id FROM alarm_table";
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

		cursor.close();
		return id;

	}
	
	
	/**
	 * This is used to remove alarms from database
	 * @param alarm_id
	 */

	public void remove_Alarms(String alarm_id) {

		// Deletes the alarm whose id matches. An unknown id deletes nothing.
		SQLiteDatabase db = this.getReadableDatabase();
		db.delete(TABLE_ALARM, ALARM_ID + "=?", new String[] { alarm_id });
		db.close();

	}
	
	/**
	 * This is used to get All details of particular alarm
	 * @param id
	 * @return HashMap
	 */

	public HashMap<String, String> get_Alarm(String id) {

		// Returns every display field of one alarm plus alarm_days, a summary built from the
		// weekday flags. Example: MON, WED and FRI set to 1 gives "MON  WED  FRI  " with count 3.
		// All seven set gives "Every day", and none set gives "No day selected".
		HashMap<String, String> alarm = new HashMap<String, String>();
		String alarm_expand = null;
		String alarm_time = null;
		String alarm_on_off = null;
		String alarm_mon = null;
		String alarm_tue = null;
		String alarm_wed = null;
		String alarm_thu = null;
		String alarm_fri = null;
		String alarm_sat = null;
		String alarm_sun = null;
		String alarm_repeat = null;
		String alarm_vibrate = null;
		// Number of active weekdays. It decides the "Every day" and "No day selected" overrides
		// below.
		int count =0;
		String alarm_days="";
		String selectQuery = "SELECT * FROM alarm_table WHERE alarm_id=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(id) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {

					alarm_expand = cursor.getString(cursor.getColumnIndex(ALARM_EXPAND));
					
					alarm_time = cursor.getString(cursor.getColumnIndex(ALARM_TIME));
					
					alarm_on_off = cursor.getString(cursor.getColumnIndex(ALARM_ON_OFF));
					
					alarm_repeat = cursor.getString(cursor.getColumnIndex(ALARM_REPEAT));
					
					alarm_vibrate = cursor.getString(cursor.getColumnIndex(ALARM_VIBRATE));
					
					alarm_mon = cursor.getString(cursor.getColumnIndex(ALARM_DAY_MON));
					
					// Each weekday value must be non-null because equalsIgnoreCase is called on
					// it. add_Alarm writes 1 for every day.
					if(alarm_mon.equalsIgnoreCase("1")){
					
						alarm_days = alarm_days+"MON  ";
						count++;
					
					}
					
					alarm_tue = cursor.getString(cursor.getColumnIndex(ALARM_DAY_TUE));
					
					if(alarm_tue.equalsIgnoreCase("1")){
						
						alarm_days = alarm_days+"TUE  ";
						count++;
					
					}
					
					alarm_wed = cursor.getString(cursor.getColumnIndex(ALARM_DAY_WED));
					
					if(alarm_wed.equalsIgnoreCase("1")){
						
						alarm_days = alarm_days+"WED  ";
						count++;
					
					}

					alarm_thu = cursor.getString(cursor.getColumnIndex(ALARM_DAY_THU));
					
					if(alarm_thu.equalsIgnoreCase("1")){
						
						alarm_days = alarm_days+"THU  ";
						count++;
					
					}
					
					alarm_fri = cursor.getString(cursor.getColumnIndex(ALARM_DAY_FRI));
					
					if(alarm_fri.equalsIgnoreCase("1")){
						
						alarm_days = alarm_days+"FRI  ";
						count++;
					
					}
					
					alarm_sat = cursor.getString(cursor.getColumnIndex(ALARM_DAY_SAT));
					
					if(alarm_sat.equalsIgnoreCase("1")){
						
						alarm_days = alarm_days+"SAT  ";
						count++;
					
					}

					alarm_sun = cursor.getString(cursor.getColumnIndex(ALARM_DAY_SUN));
					
					if(alarm_sun.equalsIgnoreCase("1")){
						
						// SUN is the last possible entry, so it is appended without the two
						// trailing spaces the other days get.
						alarm_days = alarm_days+"SUN";
						count++;
					
					}
					

				} while (cursor.moveToNext());
			}
		}
		// An unknown id also leaves count at 0, so it yields "No day selected" with all other
		// values null.
		if(count == 7){
			alarm_days="Every day";
		}
		if(count == 0){
			alarm_days="No day selected";
		}
		
		alarm.put("alarm_expand", alarm_expand);
		alarm.put("alarm_time", alarm_time);
		alarm.put("alarm_on_off", alarm_on_off);
		alarm.put("alarm_days", alarm_days);
		alarm.put("MON", alarm_mon);
		alarm.put("TUE", alarm_tue);
		alarm.put("WED", alarm_wed);
		alarm.put("THU", alarm_thu);
		alarm.put("FRI", alarm_fri);
		alarm.put("SAT", alarm_sat);
		alarm.put("SUN", alarm_sun);
		alarm.put("Repeat",alarm_repeat);
		alarm.put("Vibrate", alarm_vibrate);
		cursor.close();
		return alarm;
	}
	
	/** 
	 *  This is to get only Repeat and vibrate column value from database of particular alarm 
	 *  
	 * @param String id
	 * @return HashMap
	 *  
	 */
	
	public HashMap<String, String> get_Repeat_Vubrate(String id){
		
		// Same pattern as startDay, reading the Repeat and Vibrate columns. Both map values are
		// null when the id is not found.
		HashMap<String, String> alarm = new HashMap<String, String>();
		String alarm_repeat = null;
		String alarm_vibrate = null;
		
		String selectQuery = "SELECT Repeat,Vibrate FROM alarm_table WHERE alarm_id=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(id) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {

					alarm_repeat = cursor.getString(cursor.getColumnIndex(ALARM_REPEAT));
					
					alarm_vibrate = cursor.getString(cursor.getColumnIndex(ALARM_VIBRATE));
					
				} while (cursor.moveToNext());
			}
		}
		alarm.put("Repeat", alarm_repeat);
		alarm.put("Vibrate", alarm_vibrate);
		cursor.close();
		return alarm;
	}
	
	
	/**
	 * This is used to Update Expand Day Value
	 * @param id
	 * @param expand
	 */

	public void update_Expand_day(int id, int expand) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ALARM_EXPAND, expand);
		// The id is quoted as text. SQLite's INTEGER affinity on alarm_id converts '5' to 5, so
		// the comparison still matches.
		db.update(TABLE_ALARM, values, ALARM_ID + " = " + "'" + id + "'", null);

	}
	
	/**
	 * This is to get Value of Particular Day by Entering particular 
	 * Alarm ID , And Day Name
	 * @return String
	 */
	
	public String getDayValue(String id, String day) {

		// day is inserted into the SQL as a column name, not bound as a parameter, so it must be
		// one of this class's column names such as ALARM_DAY_MON. Returns null for an unknown
		// alarm.
		String selectQuery = "SELECT " + day + " FROM alarm_table" + " WHERE alarm_id=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(id) });
		cursor.moveToFirst();
		String day_value = null;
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
	 * This is to set particular day value (Alarm on or Off) for particular day  
	 * @param String id
	 * @param String day
	 * @param String value
	 * @param int start_day
	 */

	public void setDayValue(String id, String day, String value, int start_day) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Writes value into the column named by day and refreshes start_day in the same update.
		// Its effect is identical to setChecked.
		values.put(day, value);
		values.put("start_day", start_day);
		db.update(TABLE_ALARM, values, ALARM_ID + " = ?", new String[] { String.valueOf(id) });

	}
	
	/**
	 * This is used to make Alarm Expand value zero for all alarms 
	 */

	public void setAllExpandZero() {
		// Sets alarm_expand to 0 for every alarm by updating each id in turn. The single
		// ContentValues is reused because its content never changes.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		String selectQuery = "SELECT alarm_id FROM alarm_table";
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					
					values.put(ALARM_EXPAND, 0);
					int id = cursor.getInt(cursor
							.getColumnIndex(ALARM_ID));
					db.update(TABLE_ALARM, values, ALARM_ID + " = " + "'" + id
							+ "'", null);
					
				} while (cursor.moveToNext());
			}
		}
		cursor.close();

	}

	
	/** 
	 * This is to set if particular day button is checked or not 
	 * 
	 * @param String id
	 * @param String checkedButton
	 * @param String checkedValue 
	 * @param int start_day
	 */
	
	public void setChecked(String id, String checkedButton, String checkedValue, int start_day) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// checkedButton must be a column name, normally one of the weekday constants.
		values.put(checkedButton, checkedValue);
		values.put("start_day", start_day);
		db.update(TABLE_ALARM, values, ALARM_ID + " = ?", new String[] { String.valueOf(id) });

	}
	
	/**
	 * This is to set Alarm Time for perticular Alarm 
	 * 
	 * @param String time
	 * @param String alarm_id 
	 * @param int start_day
	 */

	public void setAlarmTime(String time, String alarm_id, int start_day) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only alarm_time and start_day change here. The upcoming column keeps its old value until
		// updateAlarmUpcomingInDb is called.
		values.put(ALARM_TIME, time);
		values.put("start_day", start_day);
		db.update(TABLE_ALARM, values, ALARM_ID + " = ?", new String[] { String.valueOf(alarm_id) });

	}
	
	/**
	 * This to set particular Alarms Value
	 * to On/Off Value
	 * @param int action
	 * @param String alarm_id
	 * @param int start_day
	 */

	public void setOnOff(int action, String alarm_id, int start_day) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
				
		// checkAnyAlarmON treats only the stored value 1 as on.
		values.put(ALARM_ON_OFF, action);
		values.put("start_day", start_day);
		db.update(TABLE_ALARM, values, ALARM_ID + " = ?", new String[] { String.valueOf(alarm_id) });

	}
	
	/**
	 * This is used to get any Alarm ON is activated
	 * 
	 * @return boolean
	 */
	public boolean checkAnyAlarmON() {

		// Returns true if any alarm has alarm_on_off 1, or, when none does, if the snooze table
		// has at least one row. Example: values 0,1,0 set status true on the second row, and the
		// snooze table is never consulted. All zeros plus one snooze row also gives true. Two
		// empty tables give false.
		boolean status = false;
		// count works as a found flag: it starts at 1 and becomes 2 at the first active alarm,
		// after which later rows are skipped.
		int count = 1;
		String selectQuery = "SELECT alarm_on_off FROM alarm_table";
		String selectQuerySnooze = "SELECT * FROM snooze_table";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					
					if(count == 1){
						if (cursor.getString(0).equalsIgnoreCase("1")) {
							status = true;
							count++;
						}
					}

				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		cursor = db.rawQuery(selectQuerySnooze, null);
		// Snooze rows count only when no alarm was found on, that is, while count is still 1.
		if(count == 1){
			if(cursor.getCount() > 0){
				status = true;	
			}
		}
		cursor.close();
		return status;

	}
	
	/**
	 * This is to store perticular Alarm Upcoming Alrm Incoming Date and Time
	 * @param String id
	 * @param String upTime
	 */
	public void updateAlarmUpcomingInDb(String id, String upTime) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// upTime replaces the initial time copy written by add_Alarm. getUpcomingAlarm reads these
		// values back.
		values.put(ALARM_UPCOMING, upTime);
		db.update(TABLE_ALARM, values, ALARM_ID + " = ?", new String[] { String.valueOf(id) });

	}
	
	
	/**
	 * This is to get all Incoming Alarms Date and Time
	 * @return Cursor
	 */

	public Cursor getUpcomingAlarm() {

		// One row per alarm with only the upcoming column. The caller must close the cursor.
		String selectQuery = "SELECT upcoming FROM alarm_table";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		return cursor;

	}
	
	public void add_Snooze(String time, String id) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SNOOZE_TIME, time);
		// id is stored as unique_id. Every snooze row sharing it is removed together by
		// remove_Snooze_Alarms.
		values.put(SNOOZE_UNIQUE_ID, id);
		db.insert(TABLE_SNOOZE, null, values);
		db.close();

	}

	public void remove_Snooze_Alarms(String snooze_id) {

		SQLiteDatabase db = this.getReadableDatabase();
		db.delete(TABLE_SNOOZE, SNOOZE_UNIQUE_ID + "=?",
				new String[] { snooze_id });
		db.close();

	}
	public Cursor getAllsnooze() {

		// Open cursor over all snooze rows, closed by the caller. checkAnyAlarmON runs the same
		// query to test for pending snoozes.
		String selectQuery = "SELECT * FROM snooze_table";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		return cursor;

	}
	
	
	public void add_Identity_key(String Key) {
		// Each call appends a new row. get_Identity returns all stored keys, in table order.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(IDENTITY_KEY, Key);
		db.insert(TABLE_IDENTITY, null, values);
		db.close();
	}

	public Cursor get_Identity() {
		String selectQuery = "SELECT iden_key FROM identity_table";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		return cursor;
	}

	public void add_Category(String catName) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CATEGORY_NAME, catName);
		// New categories start selected (1), so their images are immediately eligible in
		// getNewImageLocation and countUnusedImages.
		values.put(CATEGORY_SELECT, 1);
		db.insert(TABLE_CATEGORY, null, values);
		db.close();

	}

	public Cursor get_Category() {
		// cat_id is aliased to _id because Android's CursorAdapter requires a column with that
		// name.
		String selectCategoryQuery = "SELECT cat_id as _id,cat_name,cat_selected FROM category_table";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectCategoryQuery, null);
		return cursor;
	}

	public String lastCatgoryID() {

		String lastID = null;
		// The highest cat_id is the most recently added category, since ids autoincrement. Returns
		// null when there are no categories.
		String selectLastCategoryQuery = "SELECT cat_id FROM category_table ORDER BY cat_id DESC LIMIT 1";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectLastCategoryQuery, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				lastID = cursor.getString(0);
			}
		}
		return lastID;
	}

	public void setRadioButtonValue(String id, int value) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// cat_selected 1 includes the category in image selection, and 0 lists it in
		// getExceptCategory.
		values.put(CATEGORY_SELECT, value);
		db.update(TABLE_CATEGORY, values, CATEGORY_ID + " = ?", new String[] { String.valueOf(id) });

	}

	public int getRadioButtonValue(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Stays 0 when the id matches no category.
		int value = 0;
		String selectQuery = "SELECT cat_selected FROM category_table WHERE cat_id=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(id) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					value = cursor.getInt(cursor.getColumnIndex(CATEGORY_SELECT));
				} while (cursor.moveToNext());
			}
		}
		return value;
	}

	public void addImage(int image_key, String image_url, int image_used,
			String image_location, int categoty) {

		// Callers pass 1 as image_used for a fresh image and "0" as image_location until the file
		// is downloaded.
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

	// Get those images which are not downloaded yet (location = 0)

	public Cursor getNotDownlodedImages() {

		// image_loc has TEXT affinity, so the literal 0 is compared as '0' and matches rows whose
		// location is still "0".
		String selectCategoryQuery = "SELECT * FROM image_table WHERE image_loc = 0";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectCategoryQuery, null);

		return cursor;
	}

	public int getNewImageLocation() {

		// Despite its name, this returns an image_key, not a location. It picks one downloaded,
		// unused image from a selected category, and returns 0 when no category is selected or no
		// such image exists.
		SQLiteDatabase db = this.getReadableDatabase();
		int id = 0;
		int count = 0;

		// Get Which categories is currently selected.
		String selectCategoryQuery = "SELECT cat_id FROM category_table WHERE cat_selected = 1";
		String category = "";
		Cursor cursorCategory = db.rawQuery(selectCategoryQuery, null);
		int category_count = 0;

		if (cursorCategory.getCount() == 0) {
			cursorCategory.close();
			return id;
		} else if (cursorCategory.getCount() > 0) {
			if (cursorCategory.moveToFirst()) {
				do {

					// Builds an IN clause from the selected ids and closes it after the last one.
					// Example: ids 2 and 5 give " AND image_cat IN (2 , 5)".
					if (category_count == 0) {
						category = " AND image_cat IN (" + cursorCategory.getString(0);
						category_count++;
					} else {
						category = category + " , " + cursorCategory.getString(0);
						category_count++;
					}
					if (category_count == cursorCategory.getCount()) {
						category = category + ")";
					}

				} while (cursorCategory.moveToNext());
			}

		}

		// select and get those image which is downloaded and not used yet
		String selectImageKeyQuery = "SELECT image_key,image_loc FROM image_table WHERE image_loc!=0 AND image_used = 1" + category + " LIMIT 1";
		Cursor cursor = db.rawQuery(selectImageKeyQuery, null);

		if (cursor.getCount() == 0) {
			cursorCategory.close();
			cursor.close();
			return id;
		} else if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					// count keeps only the first qualifying row. With LIMIT 1, that is the only
					// row.
					if (!cursor.getString(1).equalsIgnoreCase("0")
							&& count == 0) {
						id = cursor.getInt(0);
						count++;
					}
				} while (cursor.moveToNext());
			}
		}

		cursorCategory.close();
		cursor.close();
		return id;

	}

	public boolean countUnusedImages() {
		// Returns true when fewer than five unused images exist in the selected categories.
		// Example: 4 unused gives true and 5 gives false.
		boolean fewUnusedImages = false;
		SQLiteDatabase db = this.getReadableDatabase();
		// Get which categories are currently selected.
		String selectCategoryQuery = "SELECT cat_id FROM category_table WHERE cat_selected = 1";
		String category = "";
		int category_count = 0;
		Cursor cursorCategory = db.rawQuery(selectCategoryQuery, null);
		// With no category selected, category stays "" and the count covers unused images of every
		// category.
		if (cursorCategory.getCount() > 0) {
			if (cursorCategory.moveToFirst()) {
				do {

					if (category_count == 0) {
						category = " AND image_cat IN (" + cursorCategory.getString(0);
						category_count++;
					} else {
						category = category + " , " + cursorCategory.getString(0);
						category_count++;
					}
					if (category_count == cursorCategory.getCount()) {
						category = category + ")";
					}

				} while (cursorCategory.moveToNext());
			}

		}

		// Get the images of the selected categories which are not used yet
		String selectUnusedQuery = "SELECT image_key FROM image_table WHERE image_used = 1 "
				+ category;
		Cursor cursor = db.rawQuery(selectUnusedQuery, null);
		if (cursor.getCount() < 5) {
			fewUnusedImages = true;
		}
		cursorCategory.close();
		cursor.close();
		return fewUnusedImages;
	}

	// Gets the stored location of the image with the given key

	public String getImageLocation(int image_key) {

		// Returns the first matching row's image_loc, or null when the key is unknown.
		String location = null;
		String getImageLocationQuery = "SELECT image_loc FROM image_table WHERE image_key = "+ image_key;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(getImageLocationQuery, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst())
				location = cursor.getString(0);
		}
		cursor.close();
		return location;

	}

	/**
	 * Marks the image used (2), then, if its file exists, deletes the file and its row. If the
	 * file is missing, the row stays with image_used 2 and is no longer chosen by
	 * getNewImageLocation.
	 */
	public void updateSystemAfterImageUsed(int image_key) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(IMAGE_USED, 2);
		db.update(TABLE_IMAGE, values, IMAGE_KEY + " = " + "'" + image_key
				+ "'", null);
		
		// The lookup runs after the update so the row, and therefore its location, still exists at
		// this point.
		String location = getImageLocation(image_key);
		
		if(location != null){
			
			File file = new File(location);
			if(file.exists()){
				file.delete();
				db.delete(TABLE_IMAGE, IMAGE_KEY+"=?", new String[]{Integer.toString(image_key)});
			}
		}
		db.close();

	}

	public void updateLocation(int key, String location) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Replacing "0" with a real path makes the image eligible in getNewImageLocation and
		// removes it from getNotDownlodedImages.
		values.put(IMAGE_LOCATION, location);
		db.update(TABLE_IMAGE, values, IMAGE_KEY + " = " + "'" + key + "'",
				null);

	}

	public String getExceptCategory() {

		// The result always starts with "0", so it is never empty. Example: unselected categories
		// 3 and 7 give "0,3,7", and no unselected category gives "0".
		String exceptCategory = "0";

		String selectExceptCategoryQuery = "SELECT cat_id FROM category_table WHERE cat_selected=0";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectExceptCategoryQuery, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					exceptCategory = exceptCategory + "," + cursor.getString(0);

				} while (cursor.moveToNext());
			}
		}
		return exceptCategory;

	}

	// Table for the rating count 
	
	public void add_rate() {

		// Inserts a counter row starting at 0. Only the first inserted row (rate_id 1) is read and
		// updated by the two methods below.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(RATING_COUNT, 0);
		db.insert(TABLE_RATING, null, values);
		db.close();

	}
	
	public void updateRateCount (int count){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(RATING_COUNT, count);
		// Affects only rate_id 1, so nothing changes if add_rate has never run.
		db.update(TABLE_RATING, values, RATING_ID + " = " + "'" + 1 + "'",
				null);
	}
	
	public int getRateCount() {
		// Stays 0 when the rate_id 1 row does not exist.
		int rate_count = 0;
		String selectRateCountQuery = "SELECT" +" "+RATING_COUNT+" FROM "+TABLE_RATING+" WHERE "+RATING_ID+"=1";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectRateCountQuery, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
			
					rate_count = cursor.getInt(cursor.getColumnIndex(RATING_COUNT));

				
			}
		}
		return rate_count;
		
	}
	
	/**
	 * Methods for Shared Variable table 
	 * Add Shared Values From Here
	 */
	public void addSharedValue(SQLiteDatabase db){

		// Takes the database as a parameter because onUpgrade must use the instance it is given.
		// Calling getWritableDatabase from inside onUpgrade throws an IllegalStateException for
		// recursive access. The database is also left open here, since the helper owns it during
		// the upgrade.
		ContentValues values = new ContentValues();
				
		values.put(IMAGE_DOWNLOADER_LOCK, true);
		values.put(USER_REGISTER_LOCK, true);
		values.put(SHARED_ALARM_LOCK, true);
		values.put(OLD_ALARM_TIME, "0");
		
		db.insert(TABLE_SHARED_VARIABLE, null, values);
		
	}
	public void addSharedValue(){

		// Standalone version for normal use. It seeds all three locks as true and the old alarm
		// time as "0".
		ContentValues values = new ContentValues();
		SQLiteDatabase db = this.getWritableDatabase();		
		values.put(IMAGE_DOWNLOADER_LOCK, true);
		values.put(USER_REGISTER_LOCK, true);
		values.put(SHARED_ALARM_LOCK, true);
		values.put(OLD_ALARM_TIME, "0");
		
		db.insert(TABLE_SHARED_VARIABLE, null, values);
		db.close();
		
	}
	/**
	 * Add Method To Update Shared Boolean Variables Value
	 * 1 : For Image Downloader Lock.
	 * 2 : For User Register Lock
	 * 3 : For Shared Alarm Lock
	 */
	public void updateSharedBoolean(int variable,boolean value) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		// variable selects the column: 1 is the image downloader lock, 2 the register lock and 3
		// the shared alarm lock. Any other value leaves values empty, and Android's update rejects
		// empty values with an IllegalArgumentException.
		if(variable == 1){
			values.put(IMAGE_DOWNLOADER_LOCK, value);
		}
		if(variable == 2){
			values.put(USER_REGISTER_LOCK, value);
		}
		if(variable == 3){
			values.put(SHARED_ALARM_LOCK, value);
		}
		
		db.update(TABLE_SHARED_VARIABLE, values, SHARED_VARIABLE_ID + " = " + "'" + 1 + "'",
		null);
	}
	
	/**
	 * This function is used to update the old Alarm Time 
	 */
	public void updateoldAlarmTime(long time) {

		// Stored as a decimal string so getOldAlarmTime can parse it back with Long.parseLong.
		String old_time  = Long.toString(time); 
        SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(OLD_ALARM_TIME, old_time);
		
		db.update(TABLE_SHARED_VARIABLE, values, SHARED_VARIABLE_ID + " = " + "'" + 1 + "'",
				null);
		
	}
	public long getOldAlarmTime() {
	
		// Has no WHERE clause, so it reads whichever row comes first. Returns 0 when the table is
		// empty.
		String query = "SELECT" +" "+OLD_ALARM_TIME+" FROM "+TABLE_SHARED_VARIABLE;
		long old_time = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
			
				old_time = Long.parseLong( cursor.getString(0) );

				
			
			}
		}
	    Log.i(DATABASE_TAG,"old_time "+old_time);
		cursor.close();
		return old_time;
	}
	
	/**
	 * This Method returns boolean value 
	 * True: Means Values for Shared variables 
	 *  are there in database
	 * False: Means That Value in database for 
	 *  Shared variable are not there 
	 */
	public boolean checkEntriesInSharedTable(SQLiteDatabase db){
		
		boolean hasEntries;
		// Takes the database as a parameter so it can run inside onUpgrade. Any row counts as an
		// entry, whatever its values.
		String query = "SELECT" +" "+OLD_ALARM_TIME+" FROM "+TABLE_SHARED_VARIABLE;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.getCount() > 0){ 
			hasEntries=true;
		}else{
		    hasEntries=false;
		}
		cursor.close();
		return hasEntries;
	}

}
