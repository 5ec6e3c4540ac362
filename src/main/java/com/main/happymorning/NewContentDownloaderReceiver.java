/*
 * Runs a chained background refresh of image content when a broadcast arrives: if shared flag 1 is
 * set and the device is online, the flag is cleared and three AsyncTasks run one after another.
 * DownloadImageID asks the server for up to five new image records and stores them.
 * DownloadFileFromURL fetches each not-yet-downloaded image to external storage and rewrites it
 * encrypted. DownloadNewCatgoryID fetches categories and stores their names. Each task starts the
 * next from onPostExecute and the last sets flag 1 back to true, so a broadcast arriving mid-chain
 * finds the flag false and starts nothing; the context and database handler set in onReceive are
 * shared by all three tasks.
 */
package com.main.happymorning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.main.happymorning.httphandler.HttpServiceHandler;
import com.main.happymorning.utility.ConnectionDetector;
import com.main.happymorning.utility.SimpleCrypto;
import com.main.happymorning.utility.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewContentDownloaderReceiver extends BroadcastReceiver{
	
	/**
	 * Created anew on each broadcast in onReceive and then read by all three nested tasks.
	 */
	DatabaseHandler databaseHandler;
	Context context;
	public static String DOWNLOAD_NEW_IMAGE = "download_new_image";
	String NEW_CONTENT_TAG="New Content";
	
	/**
	 * Request parameter name under which the last stored category id is sent with get_categories.
	 */
	String CATEGORY_ID = "id";
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		
		databaseHandler = new DatabaseHandler(context);
		ConnectionDetector connectionDetector = new ConnectionDetector(
				context);
		// Flag 1 is true only while no refresh chain is running; it is cleared before starting and
		// set again at the end of DownloadNewCatgoryID.
		if(databaseHandler.getSharedBoolean(1))
		{
			// When offline nothing runs and the flag stays true, so a later broadcast can try
			// again.
			if(connectionDetector.isConnectingToInternet()){
				databaseHandler.updateSharedBoolean(1, false);
				downloadImageID();
			}
		}
		
	}
	
	public void downloadImageID(){
		DownloadImageID downloadImageID = new DownloadImageID();
		downloadImageID.execute("");
	}

	public void downloadImages(){
		new DownloadFileFromURL().execute("");
	}

	public class DownloadImageID extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... arg) {
			// Asks the server for more records only when countUnusedImages returns true; either
			// way onPostExecute still moves on to downloading files.
			if(databaseHandler.countUnusedImages()){
				try{
			    	// The identity key is the first column of the first row; if the table is
			    	// empty, getString throws and the outer catch skips the request.
			    	Cursor cursor = databaseHandler.get_Identity();
			    	cursor.moveToFirst();
			       String identity_key = cursor.getString(0);
			       cursor.close();
			      
			    	HttpServiceHandler serviceHandler = new HttpServiceHandler();
		        	List<NameValuePair> params = new ArrayList<NameValuePair>();
					
					params.add(new BasicNameValuePair(HappyMorningNetworkChangeReceiver.IDENTITY_KEY, identity_key));
					params.add(new BasicNameValuePair(HappyMorningNetworkChangeReceiver.METHOD, "get_image"));
					// Requests at most five images per run; NOT_IN_CATEGORY carries the value from
					// getExceptCategory, the same value SelectCategory logs.
					params.add(new BasicNameValuePair(HappyMorningNetworkChangeReceiver.COUNT, "5"));
					params.add(new BasicNameValuePair(HappyMorningNetworkChangeReceiver.NOT_IN_CATEGORY, databaseHandler.getExceptCategory()));
					
					String json = serviceHandler.makeServiceCall(
							"https://content.example/api/happymorning/index.php", 1, params);
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(json);
						// A missing or non-boolean success field throws JSONException, and no
						// images are stored.
						Boolean sucess= jsonObj.getBoolean(HappyMorningNetworkChangeReceiver.SUCCESS);
						if(sucess == true){
							JSONArray image_data = jsonObj.getJSONArray("images");
							for(int i=0;i<image_data.length();i++){
								 JSONObject jsonImage = (JSONObject)image_data.get(i);
								 // Each record keeps its server id, URL and category id, plus the
								 // fixed values 1 and "0" for every new row.
								 databaseHandler.addImage(jsonImage.getInt("id"), jsonImage.getString("image_url"), 1,"0",jsonImage.getInt("category_id") );
								}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						
					}	
	        }catch(Exception e){
	    	}
			}
 			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			// Runs on the main thread after the background work and starts the file step whether
			// or not new records were added.
			downloadImages();
		    }
	}
	class DownloadFileFromURL extends AsyncTask<String, String, String> {		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... f_url) {
			// Each row is an image still waiting for a file; rows are handled one at a time in
			// cursor order.
			Cursor cursor = databaseHandler.getNotDownlodedImages();
			if(cursor.getCount()>0){
				if (cursor.moveToFirst()) {
					String root = Environment.getExternalStorageDirectory().toString();
					// Files go into a folder named by HAPPY under the external storage root;
					// mkdirs does nothing if it already exists.
					String path = (root + "/" + HappyMorningNetworkChangeReceiver.HAPPY);
					File myDir = new File(path);
					myDir.mkdirs();				
					do	{
						// The name is the HAPPY prefix plus image_key, e.g. key 42 gives the
						// prefix followed by "42", so the same key always maps to one file.
						String fname = HappyMorningNetworkChangeReceiver.HAPPY + cursor.getString(cursor.getColumnIndex("image_key"));
						File file = new File(myDir, fname);
						// Any existing file under that name is removed so the new download starts
						// from an empty file.
						if (file.exists()){
							file.delete();
						}
						try {
							URL url = new URL(cursor.getString(cursor.getColumnIndex("image_url")));
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							// 30000 ms limits on connect and read stop a stalled server from
							// holding up the loop indefinitely.
							conn.setConnectTimeout(30000);
							conn.setReadTimeout(30000);
							conn.setInstanceFollowRedirects(true);
							// getContentLength gives -1 when the server sends no length; the value
							// is checked against the written size below.
							int lenghtOfFile = conn.getContentLength();
				            Log.i(NEW_CONTENT_TAG,"Before downloading :"+ file.length());
				            Log.i(NEW_CONTENT_TAG,"download content file size:" + lenghtOfFile);
							InputStream is = conn.getInputStream();
							OutputStream os = new FileOutputStream(file);
							Utils.CopyStream(is, os);
							os.close();
							conn.disconnect();
				            Log.i(NEW_CONTENT_TAG,"After downloading :"+ file.length());
				            Log.i(NEW_CONTENT_TAG,"download content file size:" + lenghtOfFile);
							// The file goes on to encryption only if no length was sent or the
							// sizes match, e.g. a 20480-byte header with 20480 bytes written
							// passes, while 15000 bytes written skips this row and updateLocation
							// is not called.
							if(lenghtOfFile == -1 || lenghtOfFile ==(file.length())){
								
								File image_file = new File(path + "/" + fname);
								if(image_file.exists()){
									// Reads the whole file into memory; the int cast limits the
									// buffer to files under 2 GB.
									byte[] bFile = new byte[(int) image_file.length()];
						    		try {
						    			//convert file into array of bytes
										FileInputStream fis = new FileInputStream(image_file);
										fis.read(bFile);
										fis.close();
						    		} catch (Exception e) {
										e.printStackTrace();
										throw e;
						    		}
						    		byte[] encryptedData = new byte[0];
						    		try {
										// Encrypts with the key from SimpleCrypto.getRawKey; a
										// failure here or in the read is rethrown to the outer
										// catch, which deletes the file.
										encryptedData =	SimpleCrypto.encrypt(SimpleCrypto.getRawKey(),bFile);
						    		} catch (Exception e) {
										e.printStackTrace();
										throw e;
						    		}
						    		// Points at the same path, so the encrypted bytes replace the
						    		// downloaded bytes in place.
						    		file = new File(path, fname);
									try {
										// overwrite the downloaded file with its encrypted content
										try {
											FileOutputStream outStream = new FileOutputStream(file);
											outStream.write(encryptedData);
											outStream.flush();
											outStream.close();
										} catch (IOException exception) {
											exception.printStackTrace();
											throw exception;
						    		    }
										String location = path + "/" + fname;
										// The location is saved only after the encrypted write
										// succeeds; if either step fails, the catch below deletes
										// the file and no location is recorded.
										databaseHandler.updateLocation(cursor.getInt(cursor.getColumnIndex("image_key")), location);
									} catch (Exception e) {
					    		        Log.i(NEW_CONTENT_TAG,"gaon balo net gya exception aa gya...");
										file.delete();
									}
								}
							}
						} catch (Exception e) {
		    		        Log.i(NEW_CONTENT_TAG,"gaon balo net gya exception aa gya...");
							file.delete();
						}
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
			return null;
		}
		protected void onProgressUpdate(String... progress) {
		}
		@Override
		protected void onPostExecute(String file_url) {
			// Starts the category step once every row has been handled, whatever the outcome of
			// each download.
			new DownloadNewCatgoryID().execute("");
		}
	}
	public class DownloadNewCatgoryID  extends AsyncTask<String, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... arg) {
			
			// A null last category id skips the request, yet onPostExecute still sets the refresh
			// flag again.
			String cat_id = databaseHandler.lastCatgoryID();
			if(cat_id != null){
				try{
					Cursor cursor = databaseHandler.get_Identity();
		        	cursor.moveToFirst();
		        	String identity_key = cursor.getString(0);
		        	cursor.close();
		        	HttpServiceHandler serviceHandler = new HttpServiceHandler();
		    		List<NameValuePair> params = new ArrayList<NameValuePair>();
		    		
		    		params.add(new BasicNameValuePair(CATEGORY_ID, cat_id));
		    		params.add(new BasicNameValuePair(HappyMorningNetworkChangeReceiver.METHOD, "get_categories"));
		    		params.add(new BasicNameValuePair(HappyMorningNetworkChangeReceiver.IDENTITY_KEY, identity_key));
		    		String json = serviceHandler.makeServiceCall(
							"https://content.example/api/happymorning/index.php", 1, params);
					try {
						JSONObject	jsonObj = new JSONObject(json);
						Boolean sucess= jsonObj.getBoolean(HappyMorningNetworkChangeReceiver.SUCCESS);
						if(sucess == true){
							JSONArray image_data = jsonObj.getJSONArray("categories");
							for(int i=0;i<image_data.length();i++){
								 JSONObject jsonCategory = (JSONObject)image_data.get(i);
								 // Only the category name is stored from each entry of the
								 // response.
								 databaseHandler.add_Category(jsonCategory.getString("name"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						
					}	
				}catch(Exception e){
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			// Sets flag 1 again so the next broadcast can start a new chain; this runs even when
			// every earlier step failed.
			databaseHandler.updateSharedBoolean(1, true);
		}
	}
}
