/*
 * Reconciles stored alarm state when a broadcast arrives, and only on API levels above
 * Gingerbread. It scans upcoming alarm times for one already in the past and posts a single
 * missed-alarm notification if it finds any. It then deletes every stored snooze, cancelling the
 * pending alarm of those still in the future, and schedules each saved alarm again through
 * AlarmSetterRemover. The three cursors are read and closed in that order, all within onReceive.
 */
package com.main.happymorning;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class OnBootReceiver extends BroadcastReceiver
{
	AlarmSetterRemover  alarmSetterRemover;
	DatabaseHandler databaseHandler;
	/**
	 * A fixed id, so a new missed-alarm notification replaces the previous one instead of adding
	 * another.
	 */
	private int notificationID = 100;
	private NotificationManager mNotificationManager;
	private int numMessages = 0;
	public static long intentTime;
	AlarmManagerBroadcastReceiver alarmManagerBroadcastReceiver ;
	public static String pendingIntent = null;
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			long time = System.currentTimeMillis();
			alarmSetterRemover = new AlarmSetterRemover(context);
			databaseHandler = new DatabaseHandler(context);
			Cursor cursorUpcoming = databaseHandler.getUpcomingAlarm();
			if(cursorUpcoming.getCount()>0)
			{
				long missed_time =0;
				if (cursorUpcoming.moveToFirst()) 
				{					
						do
						{

							// upcoming is stored as text holding epoch milliseconds so it can be
							// compared with currentTimeMillis; non-numeric text would throw
							// NumberFormatException.
							long uptime = Long.parseLong(cursorUpcoming.getString(cursorUpcoming.getColumnIndex("upcoming")));
							if(time>uptime)
							{
								// Zero is skipped, so only a real past time counts as missed.
								if(uptime == 0)
								{
									
								}else
								{
									missed_time = Long.parseLong(cursorUpcoming.getString(cursorUpcoming.getColumnIndex("upcoming")));
									
								}
							}
						}while(cursorUpcoming.moveToNext());
						// One notification covers any number of missed alarms, e.g. two past times
						// still post a single notification.
						if(missed_time !=0)
						{
							displayNotification(context);
						}
				}
			}
			cursorUpcoming.close();
			Cursor snoozeCursor = databaseHandler.getAllsnooze();
			if(snoozeCursor.getCount()>0){
				alarmManagerBroadcastReceiver = new AlarmManagerBroadcastReceiver();
				 if(snoozeCursor.moveToFirst()){
					 do {
						 long timeFromnow = Long.parseLong(snoozeCursor.getString(snoozeCursor.getColumnIndex("snooze_time")));
						 
						 // Future snoozes have their pending alarm cancelled by unique_id before
						 // the row is deleted; past ones are only deleted, so every snooze row is
						 // removed.
						 if(time < timeFromnow){
							 alarmManagerBroadcastReceiver.CancelAlarm(context,snoozeCursor.getString(snoozeCursor.getColumnIndex("unique_id")));
							 databaseHandler.remove_Snooze_Alarms(snoozeCursor.getString(snoozeCursor.getColumnIndex("unique_id")));
						 }else{
							 databaseHandler.remove_Snooze_Alarms(snoozeCursor.getString(snoozeCursor.getColumnIndex("unique_id")));
						 }
					} while (snoozeCursor.moveToNext());
				 }
			}
			snoozeCursor.close();
			Cursor cursor = databaseHandler.get_Alarms();
			if(cursor.getCount()>0){
				if (cursor.moveToFirst()) {
					do {
						
						// Each stored alarm_id is passed to setAllDayAlarm to be scheduled again.
						alarmSetterRemover.setAllDayAlarm(cursor.getString(cursor.getColumnIndex("alarm_id")));
					} while (cursor.moveToNext());
					
				}
		}
			cursor.close();
		
	}
	}
	
	
	protected void displayNotification(Context context) 
	{
			//creating builder object
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context);

			//setting values for various elements of notification
			mBuilder.setContentTitle("Happy Morning");
			mBuilder.setContentText("You've missed an alarm...");
			mBuilder.setTicker("Missed Alarm alert!");
			mBuilder.setSmallIcon(R.drawable.about_icon);
			mBuilder.setNumber(++numMessages);

			//go to activity when user clicks on notification 
			Intent resultIntent = new Intent(context,MyActivity.class);
			resultIntent.putExtra("N_ID", notificationID);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras each time.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context, 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);

			//it shows notification to user
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(notificationID, mBuilder.build());

		
	}

}
