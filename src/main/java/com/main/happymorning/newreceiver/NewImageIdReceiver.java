/*
 * Second step of the broadcast chain. On "HAPPY_PROCESS_TWO" it checks for a stored identity and,
 * if one exists, starts a task that asks the web service for image records with method "get_image"
 * and count 5. The request excludes the categories from getExceptCategory, and the task saves each
 * returned id, URL and category id. After the task it broadcasts "HAPPY_PROCESS_THREE" so that the
 * download step runs next. When no identity row exists, the chain stops here and the Process_Lock
 * preference is set to 1 instead.
 */
package com.main.happymorning.newreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import com.main.happymorning.Database.DatabaseHandler;
import com.main.happymorning.httphandler.HttpServiceHandler;
import com.main.happymorning.receivers.HappyMorningNetworkChangeReceiver;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receiver that will make json call to fetch image url and id from the server  
 */
public class NewImageIdReceiver extends BroadcastReceiver {

	DatabaseHandler databaseHandler;
	Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
	 if(!intent.getAction().equalsIgnoreCase("HAPPY_PROCESS_TWO"))
		return;
	 mContext = context;
	 // Created here rather than in the task because doInBackground uses this same handler.
	 databaseHandler = new DatabaseHandler(mContext);
	 Cursor cursor = databaseHandler.get_Identity();
	 // No identity rows means no identity key can be sent, so the lock is released instead of the
	 // chain continuing.
	 if(cursor.getCount()>0) 
	  new DownloadImageID().execute();
	 else
		freeProcessLock();
	 cursor.close();
	     
	}
	public void broadcastToProcessThree(){
		Intent local_intent = new Intent();
		local_intent.setAction("HAPPY_PROCESS_THREE");
		mContext.sendBroadcast(local_intent);
	}
	
	public class DownloadImageID extends AsyncTask<String, Void, Void> {
  		
	
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
 
        @Override
        protected Void doInBackground(String... arg) {
		
			// When countUnusedImages returns false, no request is made, but onPostExecute still
			// sends the step-three broadcast.
			if(databaseHandler.countUnusedImages()){
				try{
	            Cursor cursor = databaseHandler.get_Identity();
				cursor.moveToFirst();
				String identity_key = cursor.getString(0);
				cursor.close();
	            
	            HttpServiceHandler serviceHandler = new HttpServiceHandler();
	            List<NameValuePair> params = new ArrayList<NameValuePair>();
	            // Name-Value pairs sent with the request.
	            params.add(new BasicNameValuePair(HappyMorningNetworkChangeReceiver.IDENTITY_KEY, identity_key));
	            params.add(new BasicNameValuePair(HappyMorningNetworkChangeReceiver.METHOD, "get_image"));
	            // The count is sent as the string "5".
	            params.add(new BasicNameValuePair(HappyMorningNetworkChangeReceiver.COUNT, "5"));
	            params.add(new BasicNameValuePair(HappyMorningNetworkChangeReceiver.NOT_IN_CATEGORY, databaseHandler.getExceptCategory()));
	            // getting JSON string from URL
	            String json = serviceHandler.makeServiceCall("https://service.example/api/index.php", 1, params);

	            try {
	                JSONObject jsonObj = new JSONObject(json);
	                if (jsonObj.has(HappyMorningNetworkChangeReceiver.SUCCESS) && jsonObj.getBoolean(HappyMorningNetworkChangeReceiver.SUCCESS)) {
	                    // Getting JSON Array node
	                	
	                	JSONArray image_data = jsonObj.getJSONArray("images"); 
	                	int lengthJsonArr = image_data.length(); 
	           
	                	for(int i=0; i < lengthJsonArr; i++) 
	                	{ 
	                	    JSONObject jsonImage = (JSONObject)image_data.get(i); 
	                	    // Each image is stored with the fixed values 1 and "0" alongside its
	                	    // server id, URL and category id.
	                	    databaseHandler.addImage(jsonImage.getInt("id"),
	                	    jsonImage.getString("image_url"), 1, "0",jsonImage.getInt("category_id"));	
	                	} 
	                	
	                }
	                } catch (JSONException e) {
	               // Only JSON parsing errors are printed; any other failure, such as a missing
	               // identity row, is dropped silently by the outer catch.
	               e.printStackTrace();
	            	 }
			}
			catch (Exception e){
				
			}
		}
			
			return null;
			}


	@Override
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
		
		// Runs whether or not images were fetched, so the download step always follows.
		broadcastToProcessThree();
		}
	}
	
	/**
	 * Same preference write as in the category step: 1 under Process_Lock in "happyMorning",
	 * committed synchronously.
	 */
	public void freeProcessLock(){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("happyMorning", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("Process_Lock",1);
		editor.commit();
	}
	
	
}
