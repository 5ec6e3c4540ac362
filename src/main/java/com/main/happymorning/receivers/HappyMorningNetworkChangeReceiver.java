/*
 * Relays connectivity changes: when NetworkUtil reports a connection, it sends the
 * HAPPY_PROCESS_ONE broadcast that UserRegisterReciever handles; otherwise it does nothing.
 */
package com.main.happymorning.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.main.happymorning.utility.NetworkUtil;

public class HappyMorningNetworkChangeReceiver extends BroadcastReceiver
{
    public static String IDENTITY_KEY = "identity_key";
    public static String METHOD = "method";
    public static String COUNT = "count";
    public static String NOT_IN_CATEGORY = "not_in_categories";
    public static String SUCCESS = "success";
    /**
     * Folder and file-name prefix that AlarmManagerBroadcastReceiver uses for the stored image.
     */
    public static String HAPPY = "HappyMorning";
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        mContext = context;
        boolean status = NetworkUtil.getConnectivityStatusString(context);
        if(status)
        {
            broadcastToProcessOne();
        }

    }
    public void broadcastToProcessOne()
    {
        Intent intent = new Intent();
        intent.setAction("HAPPY_PROCESS_ONE");
        mContext.sendBroadcast(intent);
    }

}
