/*
 * Schedules, cancels and handles the broadcasts that fire alarms. setOnetimeTimer registers a
 * broadcast back to this receiver that carries the alarm's time, weekday, id, type and repeat
 * type. It also carries a numeric pending id, which doubles as the intent data and the request
 * code, and CancelAlarm rebuilds the same intent to remove it. On arrival, onReceive first ensures
 * the encrypted default image exists. It then re-arms repeating alarms a week ahead, refreshes the
 * upcoming time through AlarmSetterRemover and opens AlarmShow.
 */
package com.main.happymorning;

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

import com.main.happymorning.utility.SimpleCrypto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
	public final static String ALARM_TYPE  = "TYPE";
	/**
	 * Extra key of the flag setOnetimeTimer sets to true; onReceive ignores any broadcast without
	 * it.
	 */
	public final static String ONE_TIME = "ONE_TIMER_ALARM_CHECKfinal2";
	public final static String PENDING_INTENT_ID = "PENDING_ID";
	public final static String ALARM_ID = "ID";
	public final static String DAY = "DAY";
	public final static String TIME = "TIME";
	public final static String REPEAT_TYPE = "RE_TYPE";
	DatabaseHandler db;
	AlarmSetterRemover alarmSetterRemover;
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		if (bundle != null && 
				bundle.getBoolean(ONE_TIME, Boolean.FALSE)) {
			db = new DatabaseHandler(context);

			checkforImagefolder(context);
			alarmSetterRemover = new AlarmSetterRemover(context);
			long timer = bundle.getLong("TIME",0);
			long currentTime = System.currentTimeMillis();

			// repeating alarms schedule themselves again one week later
			if (bundle.getInt(ALARM_TYPE) == 1) {
				// Repeat types 1 and 2 are the ones AlarmSetterRemover gives alarms with Repeat
				// set. The re-armed alarm keeps the same pending id, so FLAG_UPDATE_CURRENT
				// replaces the fired one's extras with TIME plus seven days: a Monday 07:00 alarm
				// becomes the next Monday 07:00.
				if(bundle.getInt(REPEAT_TYPE) == 1) {
					long time = bundle.getLong(TIME,0)+AlarmManager.INTERVAL_DAY*7;
					setOnetimeTimer(context, time, bundle.getString(PENDING_INTENT_ID), 
							bundle.getInt(DAY,0), bundle.getInt(ALARM_ID), 1, 1);
				}
				if(bundle.getInt(REPEAT_TYPE) == 2) {
					long time = bundle.getLong(TIME,0)+AlarmManager.INTERVAL_DAY*7;
					setOnetimeTimer(context, time, bundle.getString(PENDING_INTENT_ID), 
							bundle.getInt(DAY,0), bundle.getInt(ALARM_ID), 1, 2);
				}
			}
			// Shown only when both times format to the same string under
			// AlarmShow.convertUnixtoTime. The stored old alarm time keeps the same firing from
			// opening AlarmShow twice.
			if (AlarmShow.convertUnixtoTime(timer).equalsIgnoreCase(AlarmShow.convertUnixtoTime(currentTime))
					&& db.getOldAlarmTime() != timer) {

				alarmSetterRemover.getUpcomingFromCurrent(bundle.getInt(ALARM_ID,0)+"", bundle.getLong(TIME,0));
				Intent alarmShowIntent = new Intent(context, AlarmShow.class);


				// Stored before the activity starts, so a repeated broadcast with the same TIME
				// fails the check above.
				db.updateoldAlarmTime(bundle.getLong(TIME,0));
				alarmShowIntent.putExtra(TIME,bundle.getLong(TIME,0));
				alarmShowIntent.putExtra(DAY,bundle.getInt(DAY,0));
				alarmShowIntent.putExtra(ALARM_ID,bundle.getInt(ALARM_ID,0));
				alarmShowIntent.putExtra(ALARM_TYPE,bundle.getInt(ALARM_TYPE,0));
				alarmShowIntent.putExtra(REPEAT_TYPE,bundle.getInt(REPEAT_TYPE));
				alarmShowIntent.putExtra(PENDING_INTENT_ID,bundle.getString(PENDING_INTENT_ID));
				alarmShowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(alarmShowIntent);
			}else {
				if(bundle.getInt(ALARM_TYPE, 0) == 2) {
					db.remove_Snooze_Alarms(bundle.getString(PENDING_INTENT_ID));
				}
			}
		}
	}

	String Alarm_Broad_Tag = "ALARM BROADCAST";
	/**
	 * The checked path is the file encryptImages writes, HAPPY0 inside the HAPPY folder, and
	 * File.exists is true for files. So the image table is reset and the image rewritten only
	 * while that file is absent.
	 */
	private void checkforImagefolder(Context context) {
		final String root = android.os.Environment.getExternalStorageDirectory().toString();
		final String path = (root + "/" + HappyMorningNetworkChangeReceiver.HAPPY + "/" + HappyMorningNetworkChangeReceiver.HAPPY+"0");
		File dir = new File(path);
		if (!dir.exists()) {

			db.resetImageTable();

			try {
				encryptImages(context,db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Same class, data Uri and request code as setOnetimeTimer, so getBroadcast finds the
	 * registered PendingIntent; FLAG_NO_CREATE returns null rather than creating one. pi_id must
	 * be numeric or parseInt throws.
	 */
	public void CancelAlarm(Context context,String pi_id) {
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		intent.setData(Uri.parse(pi_id));
		PendingIntent sender = PendingIntent.getBroadcast(context, Integer.parseInt(pi_id),
				intent, PendingIntent.FLAG_NO_CREATE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		AlarmShow.resetAlarmClockIcon(context);


	}

	/**
	 * Distinct data per pi_id keeps one PendingIntent per weekday, repeat/vibrate code and alarm
	 * id; pi_id "2115" gives request code 2115.
	 */
	public void setOnetimeTimer(Context context,long time,String pi_id,int day,int id ,int alarm_type,int repeatType) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		intent.setData(Uri.parse(pi_id));
		intent.putExtra(TIME, time);
		intent.putExtra(ONE_TIME, Boolean.TRUE);
		intent.putExtra(DAY, day);
		intent.putExtra(ALARM_ID, id);
		intent.putExtra(ALARM_TYPE, alarm_type);
		intent.putExtra(PENDING_INTENT_ID, pi_id);
		intent.putExtra(REPEAT_TYPE, repeatType);
		PendingIntent pi = PendingIntent.getBroadcast(context, Integer.parseInt(pi_id), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			am.set(AlarmManager.RTC_WAKEUP, time, pi);

		} else {
			// Both calls use the same PendingIntent, so setExact replaces the window alarm and the
			// alarm fires at exactly time.
			am.setWindow(AlarmManager.RTC_WAKEUP, time,100 * 1000, pi);
			am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
		}
	}

	public void encryptImages(Context context, DatabaseHandler db) throws Exception {

		final String root = android.os.Environment.getExternalStorageDirectory()
				.toString();
		final String path = root + "/" + HappyMorningNetworkChangeReceiver.HAPPY;
		final String fileName = HappyMorningNetworkChangeReceiver.HAPPY+"0";
		File myDir = new File(path);

		myDir.mkdirs();
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),R.drawable.happy_morning);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream .toByteArray(); 

		byte[] encryptedData = SimpleCrypto.encrypt(SimpleCrypto.getRawKey(), byteArray);
		File file = new File(path, fileName);
		try {
			FileOutputStream outStream = new FileOutputStream(file);
			outStream.write(encryptedData);

			outStream.flush();
			outStream.close();

		}catch (IOException e) {
			e.printStackTrace();
		}       

		String loc = path + "/" + fileName;
		db.addImage(0, "0", 0, loc, 0);
	}

}
