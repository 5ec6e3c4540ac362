/*
 * Handles a tap on, or dismissal of, a snooze notification. When the action matches and S_ID is
 * present, it cancels the notification, removes the stored snooze row, and cancels the scheduled
 * alarm, all using the same id.
 */
package com.main.happymorning;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeleteNoticeReciever extends BroadcastReceiver {
    static String action = "com.main.happymorning.DELETENOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        Log.i("New intent", "reset1");
        // Intents with any other action are ignored.
        if(intentAction.equalsIgnoreCase(action)){
        	Log.i("New intent", "reset2");

            if(intent.hasExtra("S_ID")) {

                DatabaseHandler db = new DatabaseHandler(context);	
                AlarmManagerBroadcastReceiver alarm = new AlarmManagerBroadcastReceiver();
                // S_ID is the concatenated snooze key, e.g. 3512, turned back into "3512" for the
                // database and the alarm cancel.
                int id = intent.getIntExtra("S_ID", 0);
                Log.i("New intent", "s_id:"+id);

                //notification removal
                NotificationManager mNotificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(id);
                db.remove_Snooze_Alarms(Integer.toString(id));
                 
                 

                alarm.CancelAlarm(context, Integer.toString(id));
            }
        }
    }
}
