/*
 * Restores alarm state after boot. It first writes 1, the free value, to both preference locks;
 * UserRegisterReciever registers only while Process_Lock is 1. Then, above Gingerbread, it posts
 * one missed-alarm notice if any stored upcoming time has passed. It removes every snooze entry
 * and re-arms each stored alarm through AlarmSetterRemover.
 */
package com.main.happymorning.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.main.happymorning.Database.DatabaseHandler;
import com.main.happymorning.MyActivity;
import com.main.happymorning.R;
import com.main.happymorning.alarmSetterRemover.AlarmSetterRemover;

public class OnBootReceiver extends BroadcastReceiver
{
    DatabaseHandler databaseHandler;
    AlarmSetterRemover alarmSetterRemover;
    AlarmManagerBroadcastReceiver alarmManagerBroadcastReceiver;
    Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * Fixed notification id, so a later missed-alarm notice replaces an earlier one rather than
     * stacking.
     */
    private int notificationID = 100;
    /**
     * Starts at 0 in each receiver instance, and displayNotification runs at most once per
     * onReceive, so the shown number is 1.
     */
    private int numMessages = 0;
    public static String pendingIntent;
    public static long intentTime = 0;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        mContext = context;
        freeSharedLock();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
        {
            long current_time = System.currentTimeMillis();
            alarmSetterRemover = new AlarmSetterRemover(context);
            databaseHandler = new DatabaseHandler(context);
            long missed_time = 0;
            Cursor cur = databaseHandler.getUpcomingAlarm();
            if(cur.getCount() > 0) {

                if (cur.moveToFirst()) {
                    do {
                        // upcoming is stored as text and parsed as a long, and 0 is skipped.
                        // Example: at current time 1000 with rows 0, 500 and 2000, only 500
                        // counts, missed_time becomes 500, and one notice is posted.
                        long upComingTime = Long.parseLong(cur.getString(cur.getColumnIndex("upcoming")));
                        if(current_time > upComingTime)
                        {
                            if(upComingTime != 0)
                                missed_time = Long.parseLong(cur.getString(cur.getColumnIndex("upcoming")));
                        }
                    } while (cur.moveToNext());
                }
            }
            cur.close();
            if(missed_time != 0)
            {
                displayNotification(context);
            }

            Cursor cur_snooze = databaseHandler.getAllsnooze();
            if(cur_snooze.getCount() > 0)
            {
                if (cur_snooze.moveToFirst())
                {
                    alarmManagerBroadcastReceiver = new AlarmManagerBroadcastReceiver();
                    do
                    {
                        // Both branches delete the row, so no snooze entry survives boot. Future
                        // ones also have their timer cancelled, which needs unique_id to be a
                        // numeric string.
                        if(current_time < Long.parseLong(cur_snooze.getString(cur_snooze.getColumnIndex("snooze_time"))))
                        {
                            alarmManagerBroadcastReceiver.CancelAlarm(context, cur_snooze.getString(cur_snooze.getColumnIndex("unique_id")));
                            databaseHandler.remove_Snooze_Alarms(cur_snooze.getString(cur_snooze.getColumnIndex("unique_id")));
                        }
                        else
                        {
                            databaseHandler.remove_Snooze_Alarms(cur_snooze.getString(cur_snooze.getColumnIndex("unique_id")));
                        }
                    }
                    while (cur_snooze.moveToNext());
                }

            }
            cur_snooze.close();
            Cursor cur_alarms = databaseHandler.get_Alarms();
            if(cur_alarms.getCount() > 0)
            {
                if (cur_alarms.moveToFirst())
                {

                    do
                    {
                        // Each stored alarm is re-armed by id, since AlarmManager timers do not
                        // survive a reboot.
                        alarmSetterRemover.setAllDayAlarm(cur_alarms.getString(cur_alarms.getColumnIndex("alarm_id")));
                    }
                    while (cur_alarms.moveToNext());
                }

            }
            cur_alarms.close();
        }
    }

    protected void displayNotification(Context context)
    {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setContentTitle("Happy Morning");
        mBuilder.setContentText("You've missed an alarm...");
        mBuilder.setTicker("Missed Alarm alert!");
        mBuilder.setSmallIcon(R.drawable.about_icon);
        mBuilder.setNumber(++numMessages);
        Intent resultIntent = new Intent(context, MyActivity.class);
        resultIntent.putExtra("N_ID", notificationID);
        // Tapping opens MyActivity with N_ID set. Request code 0 with FLAG_UPDATE_CURRENT reuses
        // one PendingIntent and refreshes its extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,0,resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationID, mBuilder.build());
    }

    public void freeSharedLock()
    {
        SharedPreferences prefs = mContext.getSharedPreferences("happyMorning", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Shared_Alarm_Lock", 1);
        editor.putInt("Process_Lock", 1);
        editor.commit();
    }
}
