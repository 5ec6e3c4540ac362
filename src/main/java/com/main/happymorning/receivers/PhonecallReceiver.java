/*
 * Tracks call state in the Shared_Alarm_Lock preference, where 1 means free and 0 taken. An idle
 * line frees it and an answered or outgoing call takes it. A ringing call either stops an active
 * AlarmShow's media or takes the lock. mContext is set on each phone-state broadcast before the
 * helpers read it.
 */
package com.main.happymorning.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.main.happymorning.AlarmShow;
import com.main.happymorning.Database.DatabaseHandler;

public class PhonecallReceiver extends BroadcastReceiver
{
    DatabaseHandler db;
    Context mContext;



    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equalsIgnoreCase(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        {
            mContext = context;
            // A state other than the three compared below changes nothing.
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);

            db = new DatabaseHandler(context);

            if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE))
            {
                Log.i("My","recieved idle");
                // Each transition writes only when the value differs, so repeated broadcasts of
                // one state leave the preference untouched.
                if(!getSharedLock())
                    freeSharedLock();
            }
            else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
            {
                Log.i("My","recieved hook up");
                if(getSharedLock())
                    aquireSharedLock();
            }
            else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING))
            {
                Log.i("My","recieved ringing");
                // With an active AlarmShow the lock is left as it is and the alarm sound is
                // stopped for the incoming call.
                if(AlarmShow.alarmshowActive  != null)
                {
                    Log.i("My","recieved ringing");
                    AlarmShow.alarmShowselfActive.stopMedia();
                }
                else if(getSharedLock())
                    aquireSharedLock();

            }
        }
    }

    public boolean getSharedLock()
    {
        SharedPreferences prefs = mContext.getSharedPreferences("happyMorning", mContext.MODE_PRIVATE);
        if(prefs.getInt("Shared_Alarm_Lock",0) == 1)
            return true;
        return false;
    }

    public void aquireSharedLock()
    {
        SharedPreferences prefs = mContext.getSharedPreferences("happyMorning", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Shared_Alarm_Lock", 0);
        editor.commit();
    }

    public void freeSharedLock()
    {
        SharedPreferences prefs = mContext.getSharedPreferences("happyMorning", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Shared_Alarm_Lock", 1);
        editor.commit();
    }
}
