/*
 * Runs as the third step of a broadcast chain. On "HAPPY_PROCESS_THREE" it starts a background
 * task that walks the rows from getNotDownlodedImages and downloads each row's image_url into a
 * folder on external storage. It then overwrites that file with its encrypted bytes and stores the
 * file path back in the database. When the task ends, whatever happened to each image, it
 * broadcasts "HAPPY_PROCESS_FOUR". The context from onReceive is kept in a field so that the task
 * and broadcastToProcessFour can use it later.
 */
package com.main.happymorning.newreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.main.happymorning.Database.DatabaseHandler;
import com.main.happymorning.receivers.HappyMorningNetworkChangeReceiver;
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

/**   
 * Receiver that will download images from the server
 * and store them encrypted. 
 *
 */
public class ImageDownloadReciever extends BroadcastReceiver {

	DatabaseHandler databaseHandler;
	/**
	 * Set in onReceive before the task starts; both the background task and the final broadcast
	 * read it.
	 */
	Context mContext;
	static String TAG = "Image_File_Downloader";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(!intent.getAction().equalsIgnoreCase("HAPPY_PROCESS_THREE"))
			return;	
		 mContext = context;
		 // doInBackground never reads the argument string; the cursor query decides which images
		 // are fetched.
		 new DownloadFileFromURL().execute("");
	}
	
	public void broadcastToProcessFour(){
		Intent local_intent = new Intent();
		local_intent.setAction("HAPPY_PROCESS_FOUR");
		mContext.sendBroadcast(local_intent);
	}
	
	/**
	 * Background Async Task to download file
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			
			
			databaseHandler = new DatabaseHandler(mContext);
			Cursor cur = databaseHandler.getNotDownlodedImages();
			
			// With an empty cursor nothing is downloaded, but onPostExecute still sends the next
			// broadcast.
			if(cur.getCount()>0){
			 if (cur.moveToFirst()) {
				 
			// The folder name and every file-name prefix both come from HAPPY, so each image is
			// written to path/HAPPY+image_key.
			String path = Environment.getExternalStorageDirectory().toString()+"/"+HappyMorningNetworkChangeReceiver.HAPPY;
			File myDir = new File(path);
			myDir.mkdirs();
            
            do
            {

            	String FILE_NAME = HappyMorningNetworkChangeReceiver.HAPPY+cur.getString(cur.getColumnIndex("image_key"));
            
	    		
	    		// creating new File
	        	File file = new File(myDir, FILE_NAME);
	        	// A file left by an earlier attempt is removed, so the new download starts from an
	        	// empty file.
	        	if(file.exists()) { file.delete(); }
            	try {
                  
                  URL url = new URL(cur.getString(cur.getColumnIndex("image_url")));

                  HttpURLConnection c = (HttpURLConnection) url.openConnection();
                  // Connecting and reading are each capped at 30 seconds. A timeout throws into
                  // the outer catch, which deletes the partial file and moves on to the next row.
                  c.setConnectTimeout(30000);
          		  c.setReadTimeout(30000);
          		  
                  c.setInstanceFollowRedirects (true);
 
                  // getting file length
                  int lenghtOfFile = c.getContentLength();
                  
            	  Log.i(TAG,"Before downloading :"+file.length());
            	  Log.i(TAG,"download content file size:"+lenghtOfFile);
            	  InputStream inputStream = c.getInputStream();
				  OutputStream outputStream = new FileOutputStream(file);
				  Utils.CopyStream(inputStream, outputStream);
				  outputStream.close();
				  c.disconnect();
              	  Log.i(TAG,"After downloading :"+file.length());
            	  Log.i(TAG,"download content file size:"+lenghtOfFile);
            	  
            	  
            	  
            	  // getContentLength gives -1 when the server sends no length, so that case is
            	  // accepted. Otherwise the bytes on disk must equal the advertised length: for
            	  // example, 20480 expected but 15000 written skips encryption and leaves this
            	  // row's location unset.
            	  if(lenghtOfFile==-1 || lenghtOfFile==file.length()){
            	  //Get the downloaded image file
            	  File image_file = new File( path+"/"+ FILE_NAME);
            	  if(image_file.exists()){
            	  // Read bytes from file
            	  byte[] bFile = new byte[(int) image_file.length()];
                  
            	   try {
             			  
             			    //convert file into array of bytes
            		 	    FileInputStream fileInputStream = new FileInputStream(image_file);
            		 	    fileInputStream.read(bFile);
            		 	    fileInputStream.close();
             		    
            		}catch (Exception e) {
            			
            			e.printStackTrace();
            			// Rethrowing sends the failure to the outer catch, which deletes the file
            			// and carries on with the next row.
            			throw e;
            		}
                  
            	   byte[] encryptedData = new byte[0];
            	   try {
         			  
         			    //encryption of byte array
        		 	    encryptedData = SimpleCrypto.encrypt(SimpleCrypto.getRawKey(), bFile);   
        		    } catch (Exception e) {
 				      e.printStackTrace();
 				      throw e;
 				    }
            	   
            	   
            	    //write encrypted array of bytes to file
            	    file = new File(path, FILE_NAME);
            	    // Overwrites the plain download in place, so only the encrypted form remains
            	    // under this name.
            	    try {
 				          FileOutputStream outStream = new FileOutputStream(file);
 				          outStream.write(encryptedData);
 				          outStream.flush();
 				          outStream.close();
            	        } catch (IOException e) {
            	 	      e.printStackTrace();
            	 	      throw e;
            	     }
                  
                  
                  String location = path+"/"+FILE_NAME;
                  // The path is stored only after the encrypted write succeeded.
                  databaseHandler.updateLocation(cur.getInt(cur.getColumnIndex("image_key")), location);
            	  }
            	  }
            	  else {
            		  // In a do-while loop, continue jumps to the moveToNext test, so the loop
            		  // still advances to the next row.
            		  continue;
            	  }
                 } catch (Exception e) {
                	 Log.i(TAG,"gaon balo net gya exception aa gya...");
                	 file.delete();
                	 continue;
	              }
            	
              }
             while (cur.moveToNext());
            
			 }
		 }
			cur.close();
			
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
       }

		/**
		 * After completing background task start the next process
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			
			// Runs on the main thread after doInBackground returns, so step four starts only after
			// every row has been tried.
			broadcastToProcessFour();
		}

	}
	
}
