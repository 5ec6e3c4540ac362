/*
 * Schedules alarm timers and handles them when they fire. A broadcast is acted on only when its
 * ONE_TIME extra is true, which setOnetimeTimer always sets. It then makes sure the encrypted
 * default image exists, re-arms weekly alarms seven days ahead, and either opens AlarmShow or
 * drops a spent snooze entry. setOnetimeTimer and CancelAlarm build matching PendingIntents from
 * the same pi_id. Other receivers create instances of this class just to call those two methods.
 */
package com.main.happymorning.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.main.happymorning.AlarmShow;
import com.main.happymorning.Database.DatabaseHandler;
import com.main.happymorning.R;
import com.main.happymorning.alarmSetterRemover.AlarmSetterRemover;
import com.main.happymorning.utility.SimpleCrypto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver
{

	DatabaseHandler db;
    /**
     * Extra keys written by setOnetimeTimer, read here and passed on to AlarmShow.
     */
    public static final String ONE_TIME = "ONE_TIMER_ALARM_CHECKfinal2";
    public static final String TIME = "TIME";
    public static final String DAY = "DAY";
    public static final String ALARM_ID = "ID";
    public static final String ALARM_TYPE = "TYPE";
    public static final String PENDING_INTENT_ID = "PENDING_ID";
    public static final String REPEAT_TYPE = "RE_TYPE";

    String Alarm_Broad_Tag = "ALARM BROADCAST";

    AlarmSetterRemover alarmSetterRemover;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
        Bundle bundle = intent.getExtras();
        if ((bundle != null) && bundle.getBoolean(ONE_TIME, Boolean.FALSE) )
		{
            db = new DatabaseHandler(context);
            checkforImagefolder(context);
            alarmSetterRemover = new AlarmSetterRemover(context);
            long saved_time = bundle.getLong(TIME, 0);
            long current_time = System.currentTimeMillis();

            /** resetting the alarm for the next week**/
            if(bundle.getInt(ALARM_TYPE) == 1 && (bundle.getInt(REPEAT_TYPE) == 1))
            {
                //set alarm for next week
                long time = bundle.getLong(TIME, 0) + AlarmManager.INTERVAL_DAY*7; //adding one week to time
                // Both repeat types re-arm the same pending id a week later: a saved time T
                // becomes T + 604,800,000 ms. This runs before the show check, so the weekly chain
                // continues even when this firing is not shown.
                setOnetimeTimer(context, time, bundle.getString(PENDING_INTENT_ID), bundle.getInt(DAY, 0), bundle.getInt(ALARM_ID), 1, 1);
            }
            if(bundle.getInt(ALARM_TYPE) == 1 && (bundle.getInt(REPEAT_TYPE) == 2))
            {
                //set alarm for next week
                long time = bundle.getLong(TIME, 0) + AlarmManager.INTERVAL_DAY*7; //adding one week to time
                setOnetimeTimer(context, time, bundle.getString(PENDING_INTENT_ID), bundle.getInt(DAY, 0), bundle.getInt(ALARM_ID), 1, 2);
            }

            // AlarmShow opens only when the saved and current times format to the same string and
            // this exact time is not already recorded as the last shown alarm. Because the time is
            // recorded just below, a repeated delivery of the same trigger is ignored.
            if(AlarmShow.convertUnixtoTime(saved_time).equalsIgnoreCase(AlarmShow.convertUnixtoTime(current_time))
                    && db.getOldAlarmTime() != saved_time)
            {
                alarmSetterRemover.getUpcomingFromCurrent(bundle.getInt(ALARM_ID, 0)+"", bundle.getLong(TIME, 0));
                Intent alarmShowIntent = new Intent(context, AlarmShow.class);
                db.updateoldAlarmTime(bundle.getLong(TIME, 0));
                alarmShowIntent.putExtra(TIME, bundle.getLong(TIME, 0));
                alarmShowIntent.putExtra(DAY, bundle.getInt(DAY, 0));
                alarmShowIntent.putExtra(ALARM_ID, bundle.getInt(ALARM_ID, 0));
                alarmShowIntent.putExtra(ALARM_TYPE, bundle.getInt(ALARM_TYPE, 0));
                alarmShowIntent.putExtra(REPEAT_TYPE, bundle.getInt(REPEAT_TYPE));
                alarmShowIntent.putExtra(PENDING_INTENT_ID, bundle.getString(PENDING_INTENT_ID));
                // NEW_TASK is needed because the activity is started from a receiver context.
                alarmShowIntent.setFlags(alarmShowIntent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(alarmShowIntent);
            }
            else
            {
                // A type 1 alarm that fails the check keeps only the weekly re-arm made above.
                if(bundle.getInt(ALARM_TYPE, 0) == 2)
                {
                    /** snooze timer went off: remove its snooze entry **/
                    db.remove_Snooze_Alarms(bundle.getString(PENDING_INTENT_ID));
                }
            }
            
        }

	}
    /**
     * The checked path is the file that encryptImages writes. When it is missing, the image table
     * is cleared and the default image is written and registered again; errors are printed and
     * alarm handling goes on.
     */
    private void checkforImagefolder(Context context)
    {
        String root = Environment.getExternalStorageDirectory().toString();
        String path = root+"/"+HappyMorningNetworkChangeReceiver.HAPPY+"/"+HappyMorningNetworkChangeReceiver.HAPPY+"0";
        File image_check_folder = new File(path);
        if (!image_check_folder.exists())
        {
            db.resetImageTable();
            try
            {
                encryptImages(context, db);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }
    public void CancelAlarm(Context context, String pi_id)
    {

        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        /*PendingIntents are only equal if they have the same action, data, type, class, and categories*/
        intent.setData(Uri.parse(pi_id));
        // pi_id must be a decimal integer string because it becomes the request code. With the
        // data URI this matches the PendingIntent made by setOnetimeTimer, and FLAG_NO_CREATE
        // looks it up instead of creating one.
        PendingIntent sender = PendingIntent.getBroadcast(context, Integer.parseInt(pi_id), intent, PendingIntent.FLAG_NO_CREATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        AlarmShow.resetAlarmClockIcon(context);
    }
    /**
     * pi_id is both the data URI and the request code, so pi_id 42 gives request code 42 with data
     * 42. FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with that key.
     */
    public void setOnetimeTimer(Context context, long time, String pi_id, int day, int id, int type, int re_type)
    {
        AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.setData(Uri.parse(pi_id));
        intent.putExtra(TIME, time);
        intent.putExtra(ONE_TIME, Boolean.TRUE);
        intent.putExtra(DAY, day);
        intent.putExtra(ALARM_ID, id);
        intent.putExtra(ALARM_TYPE, type);
        intent.putExtra(PENDING_INTENT_ID, pi_id);
        intent.putExtra(REPEAT_TYPE, re_type);
        PendingIntent pi = PendingIntent.getBroadcast(context, Integer.parseInt(pi_id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From KitKat on, set may be deferred, so setExact is used. AlarmManager replaces an
        // earlier alarm with the same PendingIntent, so the setExact call is the one left in
        // effect.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
        else
        {
            am.setWindow(AlarmManager.RTC_WAKEUP, time, 100000, pi);
            am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }
    /**
     * Encrypts the happy_morning drawable, as a quality-100 JPEG, with SimpleCrypto's key and
     * records its path in the image table. An IOException while writing is only printed, so the
     * row is added even when the file was not written.
     */
    public void encryptImages(Context context, DatabaseHandler db)throws Exception
    {
        String root = Environment.getExternalStorageDirectory().toString();
        String path = root+"/"+HappyMorningNetworkChangeReceiver.HAPPY;
        String image_name = HappyMorningNetworkChangeReceiver.HAPPY+"0";
        File myDir = new File(path);
        myDir.mkdirs();
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),R.drawable.happy_morning);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
        byte[] b = baos.toByteArray();
        byte[] bitmapdata = SimpleCrypto.encrypt(SimpleCrypto.getRawKey(), b);

        File file = new File (myDir, image_name);
        try
        {
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(bitmapdata);
            outStream.flush();
            outStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        String location = path+"/"+image_name;
        db.addImage(0, "0", 0, location, 0);
    }



}
