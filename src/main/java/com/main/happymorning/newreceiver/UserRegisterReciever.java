/*
 * Runs the registration step of a two-stage broadcast chain. On HAPPY_PROCESS_ONE it hands over to
 * HAPPY_PROCESS_TWO when an identity row exists. Otherwise it posts the device id to the web
 * service on a background task and stores the identity on success. The Process_Lock value in the
 * happyMorning preferences reads 1 for free and 0 for taken, and OnBootReceiver writes 1 at boot.
 * register and the lock helpers use mContext and databaseHandler, which onReceive sets first.
 */
package com.main.happymorning.newreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.main.happymorning.Database.DatabaseHandler;
import com.main.happymorning.httphandler.HttpServiceHandler;
import com.main.happymorning.utility.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterReciever extends BroadcastReceiver
{
    DatabaseHandler databaseHandler;
    /**
     * Request parameter names: IDENTITY_KEY carries the device id and METHOD the operation name.
     */
    public static String IDENTITY_KEY = "identity_key";
    public static String METHOD = "method";
    public static String KEY = "key";
    Context mContext;
    SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Other actions are ignored; when an identity exists, register still runs but finds that
        // row and does nothing.
        if(intent.getAction().equalsIgnoreCase("HAPPY_PROCESS_ONE"))
        {
            mContext = context;
            databaseHandler = new DatabaseHandler(context);
            Cursor identity = databaseHandler.get_Identity();
            if(identity.getCount() > 0)
            {
                aquireProcessLock();
                broadcastToProcessTwo();
            }
            identity.close();

            register(context);
        }
    }

    /**
     * Registers only when there is no stored identity, a live connection and Process_Lock equal to
     * 1. Writing 0 before starting the task keeps a second HAPPY_PROCESS_ONE from starting a
     * parallel request.
     */
    public void register(Context context)
    {
        Cursor identity = databaseHandler.get_Identity();
        if(identity.getCount() == 0)
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ConnectionDetector cd = new ConnectionDetector(context);
            if (cd.isConnectingToInternet())
            {
                if (getProcessLock())
                {
                        Toast.makeText(mContext,"REGISTERING",Toast.LENGTH_SHORT).show();
                        aquireProcessLock();
                        new Register().execute(tm.getDeviceId());
                }
            }
        }
        identity.close();
    }
    /**
     * doInBackground does the network call, onProgressUpdate stores the identity on the main
     * thread, and onPostExecute notifies the next stage.
     */
    public class Register extends AsyncTask<String, String, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... arg)
        {
            JSONObject json = null;
            String imeIdentity = null;
            try
            {
                imeIdentity = arg[0];
                HttpServiceHandler serviceHandler = new HttpServiceHandler();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(IDENTITY_KEY, imeIdentity));
                params.add(new BasicNameValuePair(METHOD, "register"));
                String jsonStr = serviceHandler.makeServiceCall("https://api.example/api/happymorning/index.php", 1, params);

                try{
                    json = new JSONObject(jsonStr);
                    // The identity is stored only when the response has a success field that is
                    // true; a missing field, false or unparsable text leaves the database
                    // unchanged.
                    if(json.has("success"))
                        if(json.getBoolean("success"))
                            publishProgress("success",imeIdentity);
                }catch (JSONException E)
                {
                    E.printStackTrace();
                }
            }
            catch (Exception e)
            {

            }
            // Any exception is swallowed, so onPostExecute still broadcasts HAPPY_PROCESS_TWO
            // whether or not registration succeeded.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            if(progress[0].equalsIgnoreCase("success"))
            {
                //updating the details to db
                databaseHandler.add_Identity_key(progress[1]);
            }

        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            broadcastToProcessTwo();
        }
    }

    public void broadcastToProcessTwo()
    {
        Intent intent = new Intent();
        intent.setAction("HAPPY_PROCESS_TWO");
        mContext.sendBroadcast(intent);
    }
    /**
     * A missing key reads as 0, so the lock counts as taken until something writes 1.
     */
    public boolean getProcessLock()
    {
        prefs = mContext.getSharedPreferences("happyMorning", mContext.MODE_PRIVATE);
        if(prefs.getInt("Process_Lock",0) == 1)
            return true;
        return false;
    }

    /**
     * Takes the lock by writing 0; commit writes synchronously, so the next getProcessLock sees
     * it.
     */
    public void aquireProcessLock()
    {
        prefs = mContext.getSharedPreferences("happyMorning", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Process_Lock", 0);
        editor.commit();
    }

}
