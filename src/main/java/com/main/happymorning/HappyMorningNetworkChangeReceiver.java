/*
 * Reacts to a connectivity broadcast. When NetworkUtil reports a connection, it asks the image
 * downloader to run again if an identity is already stored, and otherwise tries to register the
 * device. Registration posts the device ID on a background task, and on success it stores the ID
 * and sends the downloader broadcast. Shared flag 2 guards registration: it is cleared before a
 * task starts and set back when the task ends, so overlapping broadcasts do not start a second
 * one.
 */
package com.main.happymorning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.main.happymorning.httphandler.HttpServiceHandler;
import com.main.happymorning.utility.ConnectionDetector;
import com.main.happymorning.utility.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HappyMorningNetworkChangeReceiver extends BroadcastReceiver {

	Context mContext;
	public static String IDENTITY_KEY = "identity_key";
	public static String KEY = "key";
	public static String METHOD = "method";
	public static String COUNT = "count";
	public static String NOT_IN_CATEGORY = "not_in_categories";
	public static String SUCCESS = "success";
	public static String HAPPY = "HappyMorning";
	
	/**
	 * Created in onReceive; register and the task use it, so register depends on onReceive having
	 * run first.
	 */
	DatabaseHandler databaseHandler;
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		boolean status = NetworkUtil.getConnectivityStatusString(context);
		if(status) {
			// START NewContentDownloaderReceiver TO IMAGE DOWNLOAD AGAIN ON YOUR DEVICE
			databaseHandler = new DatabaseHandler(context);
			// Any stored identity row counts as registered, so only then is the downloader
			// broadcast sent.
			Cursor cursor = databaseHandler.get_Identity();
			if(cursor.getCount() > 0)
				broadcastTOImageDownloader();
			cursor.close();
			register(context);
		}
	}
	
	public void register(Context context) {
		Cursor cursor = databaseHandler.get_Identity();
		if(cursor.getCount() == 0) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ConnectionDetector connectionDetector = new ConnectionDetector(context);
			// Registers only while there is a connection and flag 2 is true.
			if(connectionDetector.isConnectingToInternet() && databaseHandler.getSharedBoolean(2)) {
				Toast.makeText(mContext, "REGISTERING", Toast.LENGTH_SHORT).show();
				databaseHandler.updateSharedBoolean(2, false);
				new Register().execute(telephonyManager.getDeviceId());
			}
		}
		cursor.close();
	}
	
	 public void broadcastTOImageDownloader(){
			// START NewContentDownloaderReceiver TO IMAGE DOWNLOAD AGAIN ON YOUR DEVICE
			Intent intent = new Intent();
			intent.setAction(NewContentDownloaderReceiver.DOWNLOAD_NEW_IMAGE);
			mContext.sendBroadcast(intent);
	    }
	public class Register extends AsyncTask<String, String, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		protected Void doInBackground(String... arg) {
			// Any exception is swallowed, including the one a null reply causes in the JSON
			// parser, so a failure just leaves no identity stored.
			try {
				String identity_key = arg[0];
				HttpServiceHandler serviceHandler = new HttpServiceHandler();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(IDENTITY_KEY, identity_key));
				params.add(new BasicNameValuePair(METHOD, "register"));
				String json = serviceHandler.makeServiceCall("https://service.example/api/happymorning/index.php", 1, params);
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getBoolean("success")) {
						// Hands the key to onProgressUpdate, which runs on the main thread and
						// stores it.
						publishProgress("success", identity_key);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
			if (progress[0].equalsIgnoreCase("success")) {
				databaseHandler.add_Identity_key(progress[1]);
				broadcastTOImageDownloader();
				
			}
			
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs after both success and failure, so a later network change can try to register
			// again.
			databaseHandler.updateSharedBoolean(2, true);
		}
	}
}
