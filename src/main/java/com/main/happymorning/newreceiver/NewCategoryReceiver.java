/*
 * Final step of the broadcast chain. On "HAPPY_PROCESS_FOUR" it sends the last stored category id
 * and the stored identity key to the web service with method "get_categories". It adds a category
 * row for each name in the returned "categories" array and then writes 1 to the Process_Lock
 * preference. The lock write happens in onPostExecute, so it runs even when there is no stored
 * category id or the request fails.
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

public class NewCategoryReceiver extends BroadcastReceiver {

	DatabaseHandler databaseHandler;
	Context mContext;
	/**
	 * Request parameter name under which the last category id is sent.
	 */
	String CATEGORY_ID = "id";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(!intent.getAction().equalsIgnoreCase("HAPPY_PROCESS_FOUR"))
				return;
		this.mContext = context;
		new DownloadNewCatgoryID().execute();
	}
	
	public class DownloadNewCatgoryID extends AsyncTask<String, Void, Void> {
  		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
 
        @Override
        protected Void doInBackground(String... arg) {
        	
        	databaseHandler = new DatabaseHandler(mContext);
        	String cat_id = databaseHandler.lastCatgoryID();
        	
        	// A null id skips the request entirely; the task still completes and frees the lock.
        	if(cat_id != null){
        	try{
            Cursor cursor = databaseHandler.get_Identity();
			// Only the first column of the first identity row is used. With no rows, getString
			// throws and the outer catch swallows the exception.
			cursor.moveToFirst();
			String identity_key = cursor.getString(0);
			cursor.close();
            
            HttpServiceHandler serviceHandler = new HttpServiceHandler();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Name-Value pairs sent with the request.
            params.add(new BasicNameValuePair(CATEGORY_ID, cat_id));
            params.add(new BasicNameValuePair(HappyMorningNetworkChangeReceiver.METHOD, "get_categories"));
            params.add(new BasicNameValuePair(HappyMorningNetworkChangeReceiver.IDENTITY_KEY, identity_key));

            // getting JSON string from URL
            String json = serviceHandler.makeServiceCall("https://service.example/api/index.php", 1, params);

            try {
                JSONObject jsonObj = new JSONObject(json);
                // Rows are added only when the response has a SUCCESS flag set to true; otherwise
                // nothing is stored.
                if (jsonObj.has(HappyMorningNetworkChangeReceiver.SUCCESS) && jsonObj.getBoolean(HappyMorningNetworkChangeReceiver.SUCCESS)) {
                    // Getting JSON Array node
                	
                	JSONArray image_data = jsonObj.getJSONArray("categories"); 
                	int lengthJsonArr = image_data.length(); 
           
                	for(int i=0; i < lengthJsonArr; i++) 
                	{ 
                	    JSONObject jsonCategory = (JSONObject)image_data.get(i); 
                	    // Only each entry's "name" is stored, with one add_Category call per array
                	    // element in array order.
                	    databaseHandler.add_Category(jsonCategory.getString("name"));
                	} 
                	
                }
                } catch (JSONException e) {
               e.printStackTrace();
            	 }
        	}
        	catch (Exception e){
        		
        	}
        }
			
			return null;
			}


	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Reached whatever doInBackground did, so a failed request never leaves the lock held.
		freeProcessLock();
		}
	}
	
	/**
	 * Writes 1 under Process_Lock in the "happyMorning" preferences; commit writes synchronously
	 * before returning.
	 */
	public void freeProcessLock(){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("happyMorning", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("Process_Lock",1);
		editor.commit();
	}
	
}
