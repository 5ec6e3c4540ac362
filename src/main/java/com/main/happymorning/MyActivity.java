/*
 * Runs the main alarm screen, listing stored alarms in an expandable list backed by
 * DatabaseHandler. On the first run it seeds the database with categories, a rating row, a shared
 * value and an encrypted default image. It sends the "HAPPY_PROCESS_ONE" broadcast when an
 * identity key is stored, when the device is online, or after a registration attempt. Adding an
 * alarm stores the current time, schedules it through AlarmSetterRemover and rebuilds the list
 * adapter. A rate counter kept in the database decides when a rating prompt appears.
 */
package com.main.happymorning;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.main.happymorning.Database.DatabaseHandler;
import com.main.happymorning.adapters.ExpandableListAdapter;
import com.main.happymorning.alarmSetterRemover.AlarmSetterRemover;
import com.main.happymorning.httphandler.HttpServiceHandler;
import com.main.happymorning.receivers.AlarmManagerBroadcastReceiver;
import com.main.happymorning.receivers.HappyMorningNetworkChangeReceiver;
import com.main.happymorning.utility.ConnectionDetector;
import com.main.happymorning.utility.SimpleCrypto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends ActionBarActivity {
	
	ExpandableListAdapter listAdapter;
	ExpandableListView expListView;
	List<String> listDataHeader;
	HashMap<String, List<String>> listDataChild;
	
	com.main.happymorning.Database.DatabaseHandler db;
	AlarmSetterRemover alarmSetterRemover;
	
	ExpandableListAdapter.ViewHolder viewHolder;
    
    /**
     * Static, so the time of the last back press outlives this instance.
     */
    private static long back_pressed;
    /**
     * Static handle to the most recently created instance.
     */
    public static MyActivity self;
    AlarmManagerBroadcastReceiver alarm;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // Runs before any menu is built, so the forced overflow button takes effect for this
        // screen.
        getOverflowMenu();
        
        Intent intent = getIntent();
        
        createSharedVariable();
        
		db = new com.main.happymorning.Database.DatabaseHandler(this);
		
		MyActivity.self = this;
		
		alarm = new com.main.happymorning.receivers.AlarmManagerBroadcastReceiver();
		alarmSetterRemover = new com.main.happymorning.alarmSetterRemover.AlarmSetterRemover(MyActivity.this);
		
		// The layout must be set before findViewById, and prepareListData must fill the header and
		// child collections before the adapter is built from them.
		this.setContentView(R.layout.activity_my);
		
        prepareListData();
        
		
		expListView = (ExpandableListView) findViewById(R.id.expandableListView);
		
		listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
		
		
		expListView.setAdapter(listAdapter);
		
		Button add_alarm =(Button)findViewById(R.id.add_more);
		addListenerOnAddAlarm(add_alarm);
		
		expListView.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView expandable_ListView, View v,
					int groupPosition, long id) {
				
				// Each group view carries an ExpandableListAdapter.ViewHolder in its tag, and the
				// day number is kept as the tag of its selected_day view.
				viewHolder = (ExpandableListAdapter.ViewHolder) v.getTag();
				
				int day =Integer.parseInt(viewHolder.selected_day.getTag()+"");
				
				// The flag records the state the group is moving to: an expanded group is about to
				// collapse, so it stores 0; otherwise it stores 1.
				if(expandable_ListView.isGroupExpanded((int) id))
				{
					db.update_Expand_day(day, 0);
		    	}
				else
				{
					db.update_Expand_day(day, 1);
			    }
				// Returning false lets the list perform its normal expand or collapse.
				return false;
			}
		});
		
		
		createInitialCategotry();
		
		// Each launch adds one to the counter until it reaches 10, and the add-alarm handler takes
		// over from there.
		int rate_count =db.getRateCount();
		if(rate_count <= 9)
		{
			rate_count ++;
			db.updateRateCount(rate_count);
		}
		
		// The extra carries the notification to dismiss when the screen is opened from it. Because
		// it is read only when present, the default of 100 is never the value used.
		if(intent.hasExtra("N_ID"))
		{
			int NOTIFICATION_ID = intent.getIntExtra("N_ID", 100);
			NotificationManager notificationManager =(NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NOTIFICATION_ID);
		}
		
		Cursor identity_key_cursor = db.get_Identity();
        if(identity_key_cursor.getCount() > 0)
        {
        	broadcastTOProcessOne();
        }
        identity_key_cursor.close();
    
    }
    
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    	// Every group's stored expand flag is cleared each time the screen becomes visible.
    	db.setAllExpandZero();
    	
    	// Analytics start here is paired with the stop in onStop.
    	EasyTracker easyTracker = EasyTracker.getInstance(this);
    	easyTracker.activityStart(this);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onStop() {
    	super.onStop();
    	
    	EasyTracker easyTracker = EasyTracker.getInstance(this);
    	easyTracker.activityStop(this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	if(intent.hasExtra("N_ID"))
		{
			int NOTIFICATION_ID = intent.getIntExtra("N_ID", 100);
			NotificationManager notificationManager =(NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NOTIFICATION_ID);
		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_category) {
        	
        	// Each menu choice opens its screen and finishes this one, so going back from there
        	// does not return here.
        	Intent directoryScreen = new Intent(getApplicationContext(),SelectCategory.class);
			startActivity(directoryScreen);
			this.finish();
			
            return true;
            
        } else if (id == R.id.action_aboutus) {
        	
        	Intent directoryScreen = new Intent(getApplicationContext(),com.main.happymorning.aboutFeedback.AboutUs.class);
			startActivity(directoryScreen);
			this.finish();
        	
			return true;
			
		} else if (id == R.id.action_feedback) {
			
			Intent directoryScreen = new Intent(getApplicationContext(),com.main.happymorning.aboutFeedback.FeedBack.class);
			startActivity(directoryScreen);
			this.finish();

			return true;
		}

        return super.onOptionsItemSelected(item);
    }
    
   private void createInitialCategotry()
   {
	   Cursor category_cursor = db.get_Category();
       // An empty category table marks a first run. Any leftover image folder is removed before
       // the seed data and default image are written.
       if(category_cursor.getCount() == 0)
  	   { 
           File dir = new File(Environment.getExternalStorageDirectory() + "/" +HappyMorningNetworkChangeReceiver.HAPPY);
    	   
    	   if(dir.exists()) {
    	        DeleteRecursive(dir);
    	   }
           
       	   db.add_Category("Peace");
       	   db.add_Category("Motivational");
           db.add_Category("Optimism");
           db.add_Category("Success");
           db.add_Category("Love");
           db.add_Category("Happiness");
           db.add_Category("Inspiration");
           db.add_Category("Leadership");
           
           // These one-time rows are written only in this first-run branch.
           db.add_rate();
           
           db.addSharedValue();
           
           try 
           {
           	// Failures while writing the image are printed and do not stop startup.
           	encryptImages(MyActivity.this, db);
			} catch (Exception e) {
			e.printStackTrace();
			}
       }
       category_cursor.close();
       
       // The online check runs on every launch, not only the first, so the broadcast can be sent
       // twice when an identity key also exists.
       ConnectionDetector connection_detector = new ConnectionDetector(MyActivity.this);
       if(connection_detector.isConnectingToInternet())
       {
    	   broadcastTOProcessOne();
       }
   }

   private void prepareListData()
   {
		
		Cursor alarm_time_cursor =db.get_Alarms();
		
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();
		
		alarm_time_cursor.moveToFirst();
		int count=0;
		
		if(alarm_time_cursor.getCount()>0){
			if(alarm_time_cursor.moveToFirst()){
			
				do{
					// Column 0 of each alarm row is both the group header and the group's single
					// child.
					listDataHeader.add(alarm_time_cursor.getString(0));
					
					List<String> data = new ArrayList<String>();
					data.add(alarm_time_cursor.getString(0));
					// The header list and map stay the same size only while values are distinct; a
					// repeated value appears twice in the list but keeps one map entry.
					listDataChild.put(listDataHeader.get(count), data);
					
					count++;
				}while(alarm_time_cursor.moveToNext());
			}
		}
		alarm_time_cursor.close();
	}
   
    private void addListenerOnAddAlarm(Button add_alarm){
    	
    	add_alarm.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) {
				
				// Zeroing seconds and milliseconds makes the stored value a whole minute in epoch
				// seconds. For example, 07:30:42.815 is stored as the seconds value for 07:30:00.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				long result=(c.getTimeInMillis()/1000);
				
				// The new alarm is tagged with today's weekday from start_day.
				db.add_Alarm(Long.toString(result),start_day());
				
				db.setAllExpandZero();
				
				// The new row's id is read back right after the insert, and scheduling uses that
				// id.
				String latest_Alarm_id =db.get_LastAlarmId();
				alarmSetterRemover.setAllDayAlarm(latest_Alarm_id);
		
				updateUI();
				
				int rate_count =db.getRateCount();
				
				// Example: when the counter is 10, it becomes 11 and the prompt shows; at 11 it
				// only increments. It stops counting once it passes 99, and 100 from "Rate Now!"
				// never triggers a prompt again.
				if(rate_count == 10 || rate_count==18 || rate_count ==35 || rate_count==45 || rate_count == 70)
	    		{
	    			rate_count++;
					db.updateRateCount(rate_count);
	    			showDialog();
	    		}
	    		else
	    		{
	    			if(rate_count <=99)
	    			{
	    				rate_count++;
	    				db.updateRateCount(rate_count);
	    			}
	    		}
	    		
	    		}
			});
	}
   
   /**
    * Builds a fresh adapter rather than updating the old one, so any open groups close.
    */
   public void updateUI(){
	   prepareListData();
	   listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
	   expListView.setAdapter(listAdapter);
		
   }
   
   // Forces the overflow menu to show even on devices with a hardware menu key
   private void getOverflowMenu() {

	     // Sets the private static sHasPermanentMenuKey to false through reflection. Any
	     // exception, such as the field being absent, is silently ignored.
	     try {
	        ViewConfiguration config = ViewConfiguration.get(this);
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null) {
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
	    } catch (Exception e) {
	    }
	}
   
	/**
	 * Compresses the bundled drawable to a JPEG at quality 100, encrypts the bytes with
	 * SimpleCrypto's key and writes them to the app folder under the name HAPPY followed by "0".
	 */
	public void encryptImages(Context context , DatabaseHandler db) throws Exception
	{
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		String folder_main = extStorageDirectory+"/"+HappyMorningNetworkChangeReceiver.HAPPY;
		String imageName = HappyMorningNetworkChangeReceiver.HAPPY+"0";
	    
	    File myDir = new File(folder_main);
	    // mkdirs also creates any missing parent folders and does nothing if the folder exists.
	    myDir.mkdirs();

		Bitmap bitmap_Image = BitmapFactory.decodeResource(context.getResources(), R.drawable.happy_morning);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap_Image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] imageInByte = baos.toByteArray();
		
		byte[] encryptedData = SimpleCrypto.encrypt(SimpleCrypto.getRawKey(), imageInByte);
		
		
		File file = new File(folder_main, imageName);
		
		FileOutputStream outStream;
		try {

			// An IOException is only printed, and the database row below is added whether or not
			// the write succeeded.
			outStream = new FileOutputStream(file);
			outStream.write(encryptedData);
			outStream.flush();
			outStream.close();
			

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String location = folder_main+"/"+imageName;
		db.addImage(0, "0", 0, location, 0);
	}
	
	/**
	 * This is an implicit broadcast, so it reaches only receivers registered for the
	 * "HAPPY_PROCESS_ONE" action.
	 */
	public void broadcastTOProcessOne()
	{
		Intent intent = new Intent();
		intent.setAction("HAPPY_PROCESS_ONE");
		sendBroadcast(intent);
	}
	
	@Override
	public void onBackPressed() {
	    // Exits only if the previous press came less than 2000 ms ago. For example, presses at
	    // 10000 and 11500 ms exit, but a second press at 12500 ms only shows the toast again.
	    if (back_pressed + 2000 > System.currentTimeMillis()) 
	    	super.onBackPressed(); 
	    else 
	    	Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
	    back_pressed = System.currentTimeMillis();
	}
	
	/**
	 * Children are deleted first because deleting a directory fails while it still holds entries.
	 */
	void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	/////////// Register
	
	public class Register extends AsyncTask<String,String ,Void>{
    	
      @Override
      protected void onPreExecute() {
    	super.onPreExecute();
      }
      
      @Override
      protected Void doInBackground(String... arg) {
    	  
    	  // Sends the identity key with method "register" to the service. The key is stored only
    	  // when the JSON reply has success set to true.
    	  String identity_key = arg[0];
    	  
    	  HttpServiceHandler serviceHandler = new HttpServiceHandler();
  	 
  		  List<NameValuePair> params = new ArrayList<NameValuePair>();
  		  params.add(new BasicNameValuePair(HappyMorningNetworkChangeReceiver.IDENTITY_KEY, identity_key));
  		  params.add(new BasicNameValuePair(HappyMorningNetworkChangeReceiver.METHOD, "register"));
  		  
  		  String jsonStr = serviceHandler.makeServiceCall("https://api.example/api/happymorning/index.php", 1, params);
  		  
  		  try {
  			  
  			JSONObject jsonObj = new JSONObject(jsonStr);
  			
  			boolean success =jsonObj.getBoolean("success");
  			
  			if(success)
  			{
  				// The database write is passed through progress so it happens in onProgressUpdate,
  				// which runs on the main thread.
  				publishProgress("success",identity_key);
  			}
  		   } catch (JSONException e) {
  			e.printStackTrace();
  		   }
    	 return null;
      }
  
      @Override
      protected void onProgressUpdate(String... progress) {
    	if(progress[0].equalsIgnoreCase("success"))
    	{
    		db.add_Identity_key(progress[1]);
    	}
      }
  
      /**
       * The broadcast goes out after every attempt, including failed or unparsable replies.
       */
      @Override
      protected void onPostExecute(Void result) {
    	super.onPostExecute(result);
    	broadcastTOProcessOne();
      }
    }
	
	/**
	 * Calendar numbers the days 1 for Sunday through 7 for Saturday.
	 */
	public static int start_day()
	{
		Calendar c = Calendar.getInstance();
		int starting_day = c.get(Calendar.DAY_OF_WEEK);
		return starting_day;
	}
	
	public void createSharedVariable()
	{
		SharedPreferences pref = getSharedPreferences("happyMorning",Context.MODE_PRIVATE); 
		
		// Both lock values are set to 1 only when checkSharedPreferences reports the file at the
		// fixed path as absent. commit writes them synchronously.
		if(checkSharedPreferences())
		{
			SharedPreferences.Editor edit=pref.edit();
			edit.putInt("Process_Lock",1);
			edit.putInt("Shared_Alarm_Lock", 1);
			edit.commit();
		}
	}
	
	/**
	 * Returns true when the file at the fixed path does not exist, and false when it does.
	 */
	public boolean checkSharedPreferences()
	{
		boolean shared_exist;
		 File df = new File("/data/data/com.example.stock/shared_prefs/happyMorning.xml");
	     if( df.exists() )
	     {
	    	 shared_exist = false;
	     }
	     else
	     {
	    	 shared_exist = true;
	     }
	     return shared_exist;
	}
	
	protected void showDialog()
	{
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // The dialog cannot be cancelled, so the user must pick one of its two buttons.
	    builder.setCancelable(false);
	    builder.setMessage("Your rating motivates us to build more apps. It will not take more than 2 minutes.");
	    builder.setTitle("Rate this app!");
	    builder.setNegativeButton("Rate Now!", new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	// Setting the counter to 100 puts it beyond every trigger value and beyond the 99
	        	// cap, so the prompt never appears again.
	        	db.updateRateCount(100);
	        	launchMarket();
	        }
	    });
	    // "Later" leaves the counter as it is, so the next trigger value brings the prompt back.
	    builder.setPositiveButton("Later", new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	          dialog.dismiss();
	        }
	    });

	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
	
	/**
	 * Opens the store page for this package, or shows a toast when no app can handle market links.
	 */
	private void launchMarket() {
	    Uri uri = Uri.parse("market://details?id=" + getPackageName());
	    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
	    try {
	        startActivity(myAppLinkToMarket);
	    } catch (ActivityNotFoundException e) {
	        Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
	    }
	}
}
