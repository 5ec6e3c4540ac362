/*
 * Tracks phone call state in shared flag 3: idle sets it to true and off-hook sets it to false.
 * Ringing also sets it to false, except while an AlarmShow screen is active, when the alarm sound
 * is stopped and the flag is left unchanged.
 */
package com.main.happymorning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhonecallReceiver extends BroadcastReceiver{

	DatabaseHandler db;
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE")){
		    String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
		   
		    db  = new DatabaseHandler(context);
		    if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
		    	Log.i("My","recieved idle");
		    	
			    	// Checks the flag before writing so no update happens when it already holds
			    	// the target value.
			    	if(!db.getSharedBoolean(3)){
			    			    		
			    		db.updateSharedBoolean(3, true);
			    	}
		    }else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
		    	Log.i("My","recieved hook up");
			  	 if(db.getSharedBoolean(3)){
		    		 db.updateSharedBoolean(3, false);
			    }
		    }else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
		    	Log.i("My","recieved ringing");
		    	// While an alarm screen is showing, an incoming call silences its media instead of
		    	// touching flag 3.
		    	if(AlarmShow.alarmshowActive != null){
		    		Log.i("My","recieved ringing");
		    		AlarmShow.alarmShowselfActive.stopMedia();
		    	}else{
		    		if(db.getSharedBoolean(3)){
			    		db.updateSharedBoolean(3, false);
			    	}
		    	}
		    }
		}
		
	}

}
