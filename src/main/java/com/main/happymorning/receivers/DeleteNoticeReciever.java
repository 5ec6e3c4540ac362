/*
 * Clears a snooze when the DELETENOTIFICATION action arrives with an S_ID extra: it cancels that
 * notification, removes the snooze row and cancels the pending alarm. Without S_ID nothing
 * happens.
 */
package com.main.happymorning.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.main.happymorning.Database.DatabaseHandler;

public class DeleteNoticeReciever extends BroadcastReceiver 
{
	public static String action = "com.main.happymorning.DELETENOTIFICATION";
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String intentAction = intent.getAction();
		Log.i("New intent", "reset1");
		if (intentAction.equalsIgnoreCase(this.action))
		{
			Log.i("New intent", "reset2");
			if(intent.hasExtra("S_ID"))
			{
				DatabaseHandler db = new DatabaseHandler(context);
				AlarmManagerBroadcastReceiver alarm = new AlarmManagerBroadcastReceiver();
				int notification_id = intent.getIntExtra("S_ID", 0);
				Log.i("New intent", "s_id:"+notification_id);
				// The one S_ID value serves as notification id, snooze unique id and alarm pending
				// id, so all three must have been created with the same number.
				NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(notification_id);
				db.remove_Snooze_Alarms(Integer.toString(notification_id));
				alarm.CancelAlarm(context, Integer.toString(notification_id));
			}
		}
	}


}
