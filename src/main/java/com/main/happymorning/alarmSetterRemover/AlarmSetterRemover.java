package com.main.happymorning.alarmSetterRemover;

import android.app.AlarmManager;
import android.content.Context;

import com.main.happymorning.Database.DatabaseHandler;
import com.main.happymorning.receivers.AlarmManagerBroadcastReceiver;

import java.util.Calendar;
import java.util.HashMap;

/**
 * class for setting correct alarm for the alarm and canceling the alarm
 *
 */
public class AlarmSetterRemover {
	
	 Context _context;
	 DatabaseHandler db;
	 // values for alarm type
	 int alarm_type = 1;
	 String Tag = "Alarm Setter";
	AlarmManagerBroadcastReceiver alarmManager;

     public AlarmSetterRemover(Context context){
    	 this._context = context;
    	 db = new DatabaseHandler(_context);
    	 alarmManager = new AlarmManagerBroadcastReceiver();
    	 
     }

	/**
	 * method for Cancel Individual Day 
	 * it will find and cancel the existing pending intent of the alarm for the specified day. 
	 */
	
	public void cancelDAYALARM(String id ,String day_key){
		
		 HashMap<String, String> alarm_to_cancel = db.get_Alarm(id);
		 if(alarm_to_cancel.get("alarm_on_off").equalsIgnoreCase("1")){
			 if(alarm_to_cancel.get(day_key).equalsIgnoreCase("1")){
				 if(alarm_to_cancel.get("Repeat").equalsIgnoreCase("1")){
					if(alarm_to_cancel.get("Vibrate").equalsIgnoreCase("1"))
						alarmManager.CancelAlarm(_context,returnDayNumber(day_key)+"1"+id);
						else
						alarmManager.CancelAlarm(_context,returnDayNumber(day_key)+"2"+id);
				 }
				 else{
					if(alarm_to_cancel.get("Vibrate").equalsIgnoreCase("1"))
						alarmManager.CancelAlarm(_context,returnDayNumber(day_key)+"3"+id);
						
					else
						alarmManager.CancelAlarm(_context,returnDayNumber(day_key)+"4"+id);
				 
				 }
			 }
		 }
		
	}
	
	/**
	 * Canceling All The alarm days at once
	 * and resetting the upcoming time in database
	 * @param id
	 */
	public void cancelAll(String id){
		
		cancelDAYALARM(id ,"MON");
		cancelDAYALARM(id ,"TUE");
		cancelDAYALARM(id ,"THU");
		cancelDAYALARM(id ,"WED");
		cancelDAYALARM(id ,"FRI");
		cancelDAYALARM(id ,"SAT");
		cancelDAYALARM(id,"SUN");
		db.updateAlarmUpcomingInDb(id,"0");
	}
	
	/**
	 * setting all the Upcoming Alarm 
	 * updating alarm and database
	 * @param id , set alarm according to id
	 */
	public void setAllDayAlarm(String id) {
		
		long[] time = {setDayAlarm("MON",id), setDayAlarm("TUE",id),setDayAlarm("WED",id),setDayAlarm("THU",id),setDayAlarm("FRI",id),setDayAlarm("SAT",id),setDayAlarm("SUN",id)};
		HashMap<String,String> upcoming_map = getUpcomingAlarm(time);
		String upTime = upcoming_map.get("TIME");
		//updating in database 
		db.updateAlarmUpcomingInDb(id,upTime);
		
		if(!upTime.equalsIgnoreCase("0")){
		}
	}
	
	/**
	 * method for getting Time Of Day
	 * @param day
	 * @return
	 */
	public long getTimeOfDay(long timer,String day) {

		Calendar dbCal = Calendar.getInstance();
		dbCal.setTimeInMillis(timer);
		
		// get hour and min from db
		int hour = dbCal.get(Calendar.HOUR_OF_DAY);
		int min = dbCal.get(Calendar.MINUTE);
		
		long valueToAdd = 0;
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		if(checkTodayOrNextWeekDay(hour,min,day,c))
			valueToAdd = AlarmManager.INTERVAL_DAY * 7;
		
		if (day.equalsIgnoreCase("MON"))
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		if (day.equalsIgnoreCase("TUE"))
			c.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
		if (day.equalsIgnoreCase("WED"))
			c.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
		if (day.equalsIgnoreCase("THU"))
			c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
		if (day.equalsIgnoreCase("FRI"))
			c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		if (day.equalsIgnoreCase("SAT"))
			c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		if (day.equalsIgnoreCase("SUN"))
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		c.set(Calendar.SECOND, 00);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, (int) (valueToAdd / AlarmManager.INTERVAL_DAY));
		
		return c.getTimeInMillis();
	}
	
	public boolean checkTodayOrNextWeekDay(int hour,int min,String dayName,Calendar cal){
		
		 // input day of the week is select day
		
		int dayValue = returnDayNumber(dayName);
		
		if(cal.get(Calendar.DAY_OF_WEEK) == dayValue){
			if(cal.get(Calendar.HOUR_OF_DAY)>hour)
				return true;
			else if(cal.get(Calendar.HOUR_OF_DAY)==hour && cal.get(Calendar.MINUTE)>=min)
				return true;
			else
				return false;
		}else if(cal.get(Calendar.DAY_OF_WEEK) > dayValue)
			return true;
		else
			return false;
		
	}
	
	// method to return the day value according to the select day List.
	public int returnDayNumber(String dayname){
		
		if (dayname.equalsIgnoreCase("SUN"))
			return 1;
		else if (dayname.equalsIgnoreCase("MON"))
			return 2;
		else if (dayname.equalsIgnoreCase("TUE"))
			return 3;
		else if (dayname.equalsIgnoreCase("WED"))
			return 4;
		else if (dayname.equalsIgnoreCase("THU"))
			return 5;
		else if (dayname.equalsIgnoreCase("FRI"))
			return 6;
		else if (dayname.equalsIgnoreCase("SAT"))
			return 7;
		else
		 return 0;

	}
	
	public long setDayAlarm(String day,String id){
		
		HashMap<String,String> alarm_to_set = db.get_Alarm(id);
		long time = 0;
		if(alarm_to_set.get("alarm_on_off").equalsIgnoreCase("1")){
		 if(alarm_to_set.get(day).equalsIgnoreCase("1")){
			 
			 time = (Long.parseLong(alarm_to_set.get("alarm_time"))*1000L);
			 
			 time = getTimeOfDay(time,day);
			 
			 if(alarm_to_set.get("Repeat").equalsIgnoreCase("1")){
			     	 // check for Vibrate
				 if(alarm_to_set.get("Vibrate").equalsIgnoreCase("1"))
					 alarmManager.setOnetimeTimer(_context,time,returnDayNumber(day)+"1"+id,returnDayNumber(day),Integer.parseInt(id),alarm_type,1);
				 else
					 alarmManager.setOnetimeTimer(_context,time,returnDayNumber(day)+"2"+id,returnDayNumber(day),Integer.parseInt(id),alarm_type,2);
			  }
		    else{
		    	  // check for Vibrate
		    	if(alarm_to_set.get("Vibrate").equalsIgnoreCase("1"))
		    		alarmManager.setOnetimeTimer(_context,time,returnDayNumber(day)+"3"+id,returnDayNumber(day),Integer.parseInt(id),alarm_type,3);
				else
					alarmManager.setOnetimeTimer(_context,time,returnDayNumber(day)+"4"+id,returnDayNumber(day),Integer.parseInt(id),alarm_type,4);
		    	}
		  }
		}
		return time;
	}
	
	/**
	 * Method to get the earliest upcoming alarm time and its index
	 * @param time value of Long[] of the day alarm times (0 for not set)
	 */
	public HashMap<String,String> getUpcomingAlarm(long[] time){
		
		HashMap<String,String> upcoming_map = new HashMap<String,String>();
		
		long temp_time = 0;
		int temp_i=0;
		for(int i=0;i<time.length;i++){
			if(time[i]!=0){
				if(temp_time==0){
					temp_time = time[i];
					temp_i=i;
				}
				else if(time[i]<temp_time){
					temp_time = time[i];
					temp_i=i;
				}
			}
			
		}
		
		upcoming_map.put("TIME", Long.toString(temp_time));
		upcoming_map.put("DAY", Integer.toString(temp_i));
		
		return upcoming_map;
		
	}
	
	/**
	 * Method to get the upcoming_from current
	 * Will Get the upcoming alarm from Current day 
	 * @param
	 * @return 0 for Failure 1 for Success
	 */
	public int  getUpcomingFromCurrent(String id,long timer){
		
		long[] time = new long[7];
		// getting start Day with respective Repeat Value
		HashMap start_day_map = db.startDay(id);
		int repeat = Integer.parseInt(start_day_map.get("Repeat").toString());
		int start_day = Integer.parseInt(start_day_map.get("start_day").toString());
		time[0] = setUpDayAlarm("SUN",id); 
		time[1] = setUpDayAlarm("MON",id);
		time[2] = setUpDayAlarm("TUE",id);
		time[3] = setUpDayAlarm("WED",id);
		time[4] = setUpDayAlarm("THU",id);
		time[5] = setUpDayAlarm("FRI",id);
		time[6] = setUpDayAlarm("SAT",id);
		
		HashMap<String,String> upcoming_map = getUpcomingAlarm(time);
		String upTime = upcoming_map.get("TIME");
		int upday = Integer.parseInt(upcoming_map.get("DAY"));
		// if Repeatation is zero and upcoming map.get("time") is less then start day of the alarm
		if(repeat==0 && time[upday]<getSTART_DAY_TIME(start_day,timer)){
			// invalidate the alarm and make it update as 0
			db.updateAlarmUpcomingInDb(id,"0");
			return 0;
		}else{
		db.updateAlarmUpcomingInDb(id,upTime);
		return 1;
		}
	}
	
	/**
	 * set Up DayAlarm Only 
	 * set and retunr According to 
	 * @param day
	 * @param id
	 * @return time for the Alarm
	 */
	public long setUpDayAlarm(String day,String id){
		
		HashMap<String,String> alarm_to_set = db.get_Alarm(id);
		long time = 0;
		if(alarm_to_set.get("alarm_on_off").equalsIgnoreCase("1")){
		 if(alarm_to_set.get(day).equalsIgnoreCase("1")){
			 time = (Long.parseLong(alarm_to_set.get("alarm_time"))*1000L);
			 time = getTimeOfDay(time,day);
		} }  
		return time;
	}
	// get Next Weeks time day for setting start On Day or next day  
		public long getSTART_DAY_TIME(int day,long timer){
			
			long time;
			if(day==1)
				time = getTimeOfDay(timer,"SUN");
			else if(day==2)
				time = getTimeOfDay(timer,"MON");
			else if(day==3)
				time = getTimeOfDay(timer,"TUE");
			else if(day==4)
				time = getTimeOfDay(timer,"WED");
			else if(day==5)
				time = getTimeOfDay(timer,"THU");
			else if(day==6)
				time = getTimeOfDay(timer,"FRI");
			else 
			     time = getTimeOfDay(timer,"SAT");
			return time;
			
		}
	
}
