/*
 * Turns an alarm's stored row into per-weekday broadcasts and keeps the alarm's upcoming time in
 * the database. For each weekday flagged in the row, setDayAlarm converts the stored time to that
 * weekday's next occurrence with getTimeOfDay. It schedules that time through
 * AlarmManagerBroadcastReceiver under a pending id built from the weekday number, a repeat/vibrate
 * code and the alarm id, and cancelDAYALARM rebuilds the same id to cancel it. setAllDayAlarm and
 * getUpcomingFromCurrent store the earliest of the seven times, picked by getUpcomingAlarm.
 */
package com.main.happymorning;

import android.app.AlarmManager;
import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;

public class AlarmSetterRemover {
	AlarmManagerBroadcastReceiver alarmManager;
	String Tag = "Alarm Setter";
	Context _context;
	DatabaseHandler db;
	int alarm_type = 1;

	AlarmSetterRemover(Context context){
		_context = context;
		db = new DatabaseHandler(_context);
		alarmManager = new AlarmManagerBroadcastReceiver();
	}

	/**
	 * Returns 0 and schedules nothing when the alarm is off or the day is unflagged; alarm_time is
	 * stored in seconds. The middle code is 1 for repeat with vibrate, 2 for repeat without, and 3
	 * and 4 for the same without repeat. It is also the repeat type, and the receiver re-arms only
	 * 1 and 2. Example: MON (2), repeat and vibrate, id "15" gives "2115".
	 */
	public long setDayAlarm(String day,String id) {
		HashMap<String, String> alarm_to_set = db.get_Alarm(id);
		long time = 0;
		if (alarm_to_set.get("alarm_on_off").equalsIgnoreCase("1") && alarm_to_set.get(day).equalsIgnoreCase("1")) {
			time = Long.parseLong(alarm_to_set.get("alarm_time")) * 1000;
			time = getTimeOfDay(time, day);
			if(alarm_to_set.get("Repeat").equalsIgnoreCase("1")) {
				if(alarm_to_set.get("Vibrate").equalsIgnoreCase("1")) {
					alarmManager.setOnetimeTimer(_context, time, returnDayNumber(day)+ "1" +id, returnDayNumber(day),Integer.parseInt(id),alarm_type, 1);
				} else {
					alarmManager.setOnetimeTimer(_context, time, returnDayNumber(day)+ "2" +id, returnDayNumber(day),Integer.parseInt(id),alarm_type, 2);
				}
			} else {
				if(alarm_to_set.get("Vibrate").equalsIgnoreCase("1")) {
					alarmManager.setOnetimeTimer(_context, time, returnDayNumber(day)+ "3" +id, returnDayNumber(day),Integer.parseInt(id),alarm_type,3);
				} else {
					alarmManager.setOnetimeTimer(_context, time, returnDayNumber(day)+ "4" +id, returnDayNumber(day),Integer.parseInt(id),alarm_type, 4);
				}
			}
		} 
		return time;
	}

	/**
	 * The id is rebuilt from the row's current flags, so it matches setDayAlarm's only while
	 * alarm_on_off, the day flag, Repeat and Vibrate are unchanged.
	 */
	public void cancelDAYALARM(String id , String day) {
		HashMap<String, String> alarm_to_cancel = db.get_Alarm(id);
		if (alarm_to_cancel.get("alarm_on_off").equalsIgnoreCase("1") && alarm_to_cancel.get(day).equalsIgnoreCase("1")) {
			if(alarm_to_cancel.get("Repeat").equalsIgnoreCase("1")) {
				if(alarm_to_cancel.get("Vibrate").equalsIgnoreCase("1")) {
					alarmManager.CancelAlarm(_context, returnDayNumber(day)+ "1" + id);
				} else {
					alarmManager.CancelAlarm(_context, returnDayNumber(day)+ "2" + id);
				}
			} else {
				if(alarm_to_cancel.get("Vibrate").equalsIgnoreCase("1")) {
					alarmManager.CancelAlarm(_context, returnDayNumber(day)+ "3" + id);
				} else {
					alarmManager.CancelAlarm(_context, returnDayNumber(day)+ "4" + id);
				}
			}
		}
	}

	public void cancelAll(String id) {

		cancelDAYALARM(id, "MON");
		cancelDAYALARM(id, "TUE");
		cancelDAYALARM(id, "THU");
		cancelDAYALARM(id, "WED");
		cancelDAYALARM(id, "FRI");
		cancelDAYALARM(id,"SAT");
		cancelDAYALARM(id,"SUN");
		db.updateAlarmUpcomingInDb(id, "0");
	}
	public void setAllDayAlarm(String id) {
		long [] time = new long[7];
		time[0] = setDayAlarm("MON", id);
		time[1] = setDayAlarm("TUE", id);
		time[2] = setDayAlarm("WED", id);
		time[3] = setDayAlarm("THU", id);
		time[4] = setDayAlarm("FRI", id);
		time[5] = setDayAlarm("SAT", id);
		time[6] = setDayAlarm("SUN", id);
		// Index 0 here is Monday, unlike getUpcomingFromCurrent; only TIME is used.
		HashMap<String, String> upcoming_map = getUpcomingAlarm(time);
		String upTime = upcoming_map.get("TIME");
		db.updateAlarmUpcomingInDb(id, upTime);
		if(!upTime.equalsIgnoreCase("0")) {
		}
	}

	/**
	 * Takes hour and minute from timer in local time and places them on the given weekday of the
	 * current week, Sunday to Saturday whatever the locale. A week is added when
	 * checkTodayOrNextWeekDay says that moment has passed. For example, it is Wednesday 08:00 and
	 * the alarm is MON 07:00: this week's Monday is past, so the result is next Monday 07:00.
	 */
	public long getTimeOfDay(long timer,String day) {

		Calendar dbCal = Calendar.getInstance();
		dbCal.setTimeInMillis(timer);
		int hour = dbCal.get(Calendar.HOUR_OF_DAY);
		int minute = dbCal.get(Calendar.MINUTE);
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		long valueToAdd = 0 ;
		// Evaluated while c still holds the current moment, before the weekday and time are set on
		// it.
		if(checkTodayOrNextWeekDay(hour, minute,day,c))
			valueToAdd = AlarmManager.INTERVAL_DAY * 7;
		if(day.equalsIgnoreCase("MON"))
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		if(day.equalsIgnoreCase("TUE"))
			c.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
		if(day.equalsIgnoreCase("WED"))
			c.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
		if(day.equalsIgnoreCase("THU"))
			c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
		if(day.equalsIgnoreCase("FRI"))
			c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		if(day.equalsIgnoreCase("SAT"))
			c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		if(day.equalsIgnoreCase("SUN"))
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// valueToAdd is 0 or exactly seven days; Calendar rolls the addition over month and year
		// ends.
		c.add(Calendar.DAY_OF_MONTH, (int) (valueToAdd / AlarmManager.INTERVAL_DAY));
		return c.getTimeInMillis();
	}
	/**
	 * True when the weekday and time have already come in this Sunday-first week, meaning an
	 * earlier weekday, or today at or past hour:minute. Example: Wednesday (4) against MON (2)
	 * gives true. Today at 07:00 against a 07:00 alarm also gives true, moving it a week ahead. An
	 * unknown day maps to 0 and always gives true.
	 */
	public boolean checkTodayOrNextWeekDay(int hour,
			int minute, String day,Calendar cal) {
		int dayValue = returnDayNumber(day);
		if(cal.get(Calendar.DAY_OF_WEEK) == dayValue) {
			if(cal.get(Calendar.HOUR_OF_DAY) > hour || 
					(cal.get(Calendar.HOUR_OF_DAY) == hour && cal.get(Calendar.MINUTE) >= minute)) {
				return true;
			}
			return false;
		}
		if(cal.get(Calendar.DAY_OF_WEEK) > dayValue) {
			return true;
		}
		return false;
	}

	/**
	 * Calendar's constants, SUNDAY 1 to SATURDAY 7, also the first digit of pending ids; unknown
	 * names give 0.
	 */
	public int returnDayNumber(String day) {
		if(day.equalsIgnoreCase("SUN"))
		{
			return Calendar.SUNDAY;
		}
		if(day.equalsIgnoreCase("MON"))
		{
			return Calendar.MONDAY;
		}
		if(day.equalsIgnoreCase("TUE"))
		{
			return Calendar.TUESDAY;
		}
		if(day.equalsIgnoreCase("WED"))
		{
			return Calendar.WEDNESDAY;
		}
		if(day.equalsIgnoreCase("THU"))
		{
			return Calendar.THURSDAY;
		}
		if(day.equalsIgnoreCase("FRI"))
		{
			return Calendar.FRIDAY;
		}
		if(day.equalsIgnoreCase("SAT"))
		{
			return Calendar.SATURDAY;
		}
		return 0;
	}
	/**
	 * Smallest non-zero entry wins and ties keep the earlier index. DAY is the array index, not a
	 * weekday constant. All zeros give "0" for both.
	 */
	public HashMap<String, String> getUpcomingAlarm(long [] time) {
		long temp_time = 0;
		int temp_i = 0;
		HashMap<String, String> upcoming_map = new HashMap<String, String>();

		for (int i=0; i < time.length;i++) {

			if(time[i] != 0) {
				if(temp_time != 0) {
					if(time[i] < temp_time) {
						temp_time = time[i];
						temp_i = i;
					}
				} else {
					temp_time = time[i];
					temp_i = i;
				}
			}
		}
		upcoming_map.put("TIME", Long.toString(temp_time));
		upcoming_map.put("DAY", Integer.toString(temp_i));
		return upcoming_map;
	}

	/**
	 * Called when an alarm fires, with timer in milliseconds; computes the seven times Sunday
	 * first without scheduling. If a non-repeating alarm's earliest time lies before start_day's
	 * next occurrence at timer's hour and minute, upcoming becomes "0" and 0 is returned. This
	 * includes all times being 0. Otherwise the earliest time is stored and 1 returned.
	 */
	public int getUpcomingFromCurrent(String id, long timer) {
		long [] time = new long[7];
		int start_day;
		int repeat;
		HashMap<String, String> upcoming_map;
		HashMap<String, String> start_day_map = db.startDay(id);
		repeat = Integer.parseInt(start_day_map.get("Repeat").toString());
		start_day = Integer.parseInt(start_day_map.get("start_day").toString());
		time[0] = setUpDayAlarm("SUN", id);
		time[1] = setUpDayAlarm("MON", id);
		time[2] = setUpDayAlarm("TUE", id);
		time[3] = setUpDayAlarm("WED", id);
		time[4] = setUpDayAlarm("THU", id);
		time[5] = setUpDayAlarm("FRI", id);
		time[6] = setUpDayAlarm("SAT", id);
		upcoming_map = getUpcomingAlarm(time);
		String upTime = upcoming_map.get("TIME");
		int upday = Integer.parseInt(upcoming_map.get("DAY"));
		if(repeat == 0) {
			if(time[upday] < getSTART_DAY_TIME(start_day,timer)) {
				db.updateAlarmUpcomingInDb(id, "0");
				return 0;
			}
		}
		//set upcoming alarm to upTime
		db.updateAlarmUpcomingInDb(id, upTime);
		return 1;
	}

	/**
	 * Same checks and conversion as setDayAlarm, but registers no broadcast.
	 */
	public long setUpDayAlarm(String day,String id) {
		HashMap<String, String> alarm_to_set = db.get_Alarm(id);
		long time = 0;
		if (alarm_to_set.get("alarm_on_off").equalsIgnoreCase("1") && alarm_to_set.get(day).equalsIgnoreCase("1")) {
			time = Long.parseLong(alarm_to_set.get("alarm_time")) * 1000;
			time = getTimeOfDay(time, day);
		}
		return time;
	}
	/**
	 * day uses returnDayNumber's numbering, 1 for SUN to 7 for SAT, and any other value falls to
	 * SAT; timer is already in milliseconds.
	 */
	public long getSTART_DAY_TIME(int day, long timer) {
		long time;
		if(day == 1)
		{
			time = getTimeOfDay(timer, "SUN");
		}
		else if(day == 2)
		{
			time = getTimeOfDay(timer, "MON");
		}
		else if(day == 3)
		{
			time = getTimeOfDay(timer, "TUE");
		}
		else if(day == 4)
		{
			time = getTimeOfDay(timer, "WED");
		}
		else if(day == 5)
		{
			time = getTimeOfDay(timer, "THU");
		}
		else if(day == 6)
		{
			time = getTimeOfDay(timer, "FRI");
		}
		else
		{
			time = getTimeOfDay(timer, "SAT");
		}
		return time;
	}

}
