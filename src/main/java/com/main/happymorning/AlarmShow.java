/*
 * Runs the screen shown when an alarm goes off. onCreate reads the alarm's time, day, id, type and
 * vibrate mode from the launching intent. When the "Shared_Alarm_Lock" preference is 1, it wakes
 * and unlocks the screen, loops the default alarm sound, optionally vibrates, and shows an image
 * decrypted from external storage. A slider either dismisses the alarm, which reveals a share
 * panel, or snoozes it; if neither happens within one minute, a scheduled task snoozes it.
 * Otherwise no screen is built, and getIntentForSetNotification handles the snooze bookkeeping and
 * finishes. Each snooze is keyed by concatenating day, the digit 5 and id, and that one key names
 * the database row, the timer and the notification.
 */
package com.main.happymorning;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.main.happymorning.Database.DatabaseHandler;
import com.main.happymorning.receivers.AlarmManagerBroadcastReceiver;
import com.main.happymorning.receivers.DeleteNoticeReciever;
import com.main.happymorning.receivers.OnBootReceiver;
import com.main.happymorning.utility.SimpleCrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AlarmShow  extends Activity {


	MediaPlayer mMediaPlayer;
	Vibrator vibrator;
	ScheduledExecutorService exec;
	String set ="";
	/**
	 * Set to this instance while ringing and cleared by the dismiss and snooze handlers, so the
	 * one-minute task auto-snoozes only if the user has not acted.
	 */
	AlarmShow alarmShowself;
	/**
	 * Static handles let other classes reach the ringing instance; the dismiss, snooze and
	 * auto-snooze paths all set it back to null.
	 */
	public static AlarmShow alarmshowActive;
	public static AlarmShow alarmShowselfActive;
	long timer=0;
	int snooze_day=0;
	int snooze_id=0;
	/**
	 * Passed to setOnetimeTimer for every snooze; an incoming TYPE of 2 makes onCreate remove the
	 * previous snooze notification and stored row.
	 */
	int snooze_type=2;
	int alarm_type=0;
	String snooze_time=null;
	/**
	 * Only the values 1 and 3 turn vibration on, both when starting and when cancelling it.
	 */
	int vibrate=0;
	int REQUEST_SHARE=111;

	private NotificationManager mNotificationManager;
	LinearLayout shareLayout,slideLayout;
	/**
	 * Selects the encrypted image file "HappyMorning"+image_key; 0 makes dismissal skip
	 * updateSystemAfterImageUsed.
	 */
	int image_key=0;
	AlarmManagerBroadcastReceiver alarmManager;
	DatabaseHandler databaseHandler;
	public static String ALARM_SHOW_TAG="Alarm  Image Broadcast";
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {	    			
		super.onCreate(savedInstanceState);	   
		
		databaseHandler=new DatabaseHandler(AlarmShow.this);
		
		if(getSharedLock()){

			final Intent alarm_intent = this.getIntent();
			alarmManager = new AlarmManagerBroadcastReceiver();
			timer = alarm_intent.getLongExtra("TIME",0);
			snooze_day =alarm_intent.getIntExtra("DAY",0);
			snooze_id = alarm_intent.getIntExtra("ID",0);
			alarm_type=alarm_intent.getIntExtra("TYPE",0);
			vibrate=alarm_intent.getIntExtra("RE_TYPE",0);
			final String pi_id = alarm_intent.getStringExtra("PENDING_ID");

			//comparing with the last shown alarm time and pending intent id so that
			//the same alarm is not shown again when the screen resumes.
			if (OnBootReceiver.intentTime == timer && OnBootReceiver.pendingIntent.equalsIgnoreCase(pi_id)) {
				Intent myActivityScreen = new Intent(getApplicationContext(),MyActivity.class);
				startActivity(myActivityScreen);
				finish();
			}else{


				// Storing the shown time and id here is what lets the check above match when the
				// activity is relaunched with the same extras.
				OnBootReceiver.intentTime = timer;
				OnBootReceiver.pendingIntent=pi_id;

				alarmShowself = this;
				alarmShowselfActive = this;
				alarmshowActive =  this;


				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				// The wake lock is local and captured by the slider listener and the auto-snooze
				// task, and each of those paths releases it exactly once when it ends the alarm.
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
				wl.acquire();

				setContentView(R.layout.alarm_screen);	

				// Must run before setContentPosition, because getDecryptedImage builds its file
				// name from image_key.
				image_key=databaseHandler.getNewImageLocation();


				setContentPosition();

				shareLayout=(LinearLayout)findViewById(R.id.linearForShare);
				slideLayout=(LinearLayout)findViewById(R.id.linearForSlide);
				Button shareButton=(Button)findViewById(R.id.shareButton);
				Button shareCancelButton=(Button)findViewById(R.id.shareCancel);
				
				// Both buttons get the same kind of listener, which decides what to do by the
				// clicked view's id.
				addListenerOnShareCancel(shareButton);//handling listeners
				addListenerOnShareCancel(shareCancelButton);



				TextView alarm_time = (TextView)findViewById(R.id.alarm_time);

				String str_time = convertUnixtoTime(timer);

				alarm_time.setText(str_time);	
				ImageTouchSlider slider = (ImageTouchSlider) findViewById(R.id.slider);
				broadcastTOProcessOne();

				if(alarm_type==2){// checking if alarm snoozed then removing it from notification bar                   	

					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// Example: day 3 and id 12 give "3"+"5"+"12" = "3512", parsed to 3512; a key
					// longer than int range makes parseInt throw NumberFormatException.
					notificationManager.cancel(Integer.parseInt(snooze_day+""+5+""+snooze_id));
					databaseHandler.remove_Snooze_Alarms(snooze_day+""+5+""+snooze_id);

				}



				// Action 1 stops sound and vibration and swaps to the share panel; action 2
				// schedules a snooze, posts its notification and finishes.
				slider.setOnImageSliderChangedListener(new ImageTouchSlider.OnImageSliderChangedListener() {

					public void onChanged(int action) {
						if(action==1){

							alarmshowActive=null;

							if(image_key!=0){
								databaseHandler.updateSystemAfterImageUsed(image_key);

							}
							// mMediaPlayer is assigned further down in onCreate, before any slider
							// event can reach this UI-thread callback.
							mMediaPlayer.stop();
							mMediaPlayer.release();
							if(vibrate==3 ||vibrate==1)
								vibrator.cancel();
							alarmShowself=null;
							resetAlarmClockIcon(AlarmShow.this);
							// The activity stays open on the share panel; it finishes when the
							// share chooser returns or Cancel is pressed.
							slideLayout.setVisibility(View.INVISIBLE);
							shareLayout.setVisibility(View.VISIBLE);                              	

							wl.release();


						}
						if (action==2){

							alarmshowActive=null;

							// The snooze is measured from the alarm's scheduled time, not from
							// now: timer 1000000 gives "1300000". A late alarm therefore snoozes
							// for less than five minutes from the moment of the tap.
							snooze_time = Long.toString(timer+300000);

							//Add s_time to s_id and save it to database
							databaseHandler.add_Snooze(snooze_time,snooze_day+""+5+""+snooze_id);
							alarmManager.setOnetimeTimer(AlarmShow.this, Long.parseLong(snooze_time), snooze_day+""+5+""+snooze_id,snooze_day,snooze_id,snooze_type,vibrate);
							mMediaPlayer.stop();
							mMediaPlayer.release();
							if(vibrate==3 ||vibrate==1)
								vibrator.cancel();
							alarmShowself=null;
							resetAlarmClockIcon(AlarmShow.this);

							// The notification id equals the snooze key, so the notification can
							// later be cancelled by that same number.
							displaySnoozeNotification(Integer.parseInt(snooze_day+""+5+""+snooze_id),AlarmShow.this, Long.parseLong(snooze_time));
							wl.release();	
							finish();	
						}
					}
				});
				Uri alertUri;



				alertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				mMediaPlayer = new MediaPlayer();	
				vibrator = (Vibrator)getSystemService(AlarmShow.VIBRATOR_SERVICE);	
				// Starts immediately, vibrates for 300 ms and pauses for 1000 ms; repeat index 0
				// loops the pattern until vibrator.cancel().
				long[] pattern = {0,300,1000};

				// An IOException here leaves the alarm silent, and also without vibration, since
				// vibrate() is inside the same try block; the rest of the screen still works.
				try {
					mMediaPlayer.setDataSource(this, alertUri);
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

					mMediaPlayer.prepare();

					mMediaPlayer.setLooping(true);
					mMediaPlayer.start();

					if(vibrate==3 ||vibrate==1)
						vibrator.vibrate(pattern, 0);

				} catch (IOException e) {
					e.printStackTrace();
				}

				// Runs once, one minute after onCreate, on a background thread. shutdown() right
				// after scheduling still lets this already-delayed task run, because that is the
				// default executor policy, but accepts no new tasks.
				exec = Executors.newSingleThreadScheduledExecutor();
				exec.schedule(new Runnable() {
					public void run() {

						if(alarmShowself!=null){


							alarmshowActive=null;

							mMediaPlayer.stop();
							mMediaPlayer.release();
							vibrator.cancel();

							// Uses the same five-minute offset from the scheduled time as the
							// manual snooze, and the same key format.
							String auto_snooze_time = ""+(timer+300000);
							//Add s_time to s_id and save it to database
							databaseHandler.add_Snooze(auto_snooze_time,snooze_day+""+5+""+snooze_id);
							alarmManager.setOnetimeTimer(AlarmShow.this, Long.parseLong(auto_snooze_time), snooze_day+""+5+""+snooze_id,snooze_day,snooze_id,snooze_type,vibrate);
							resetAlarmClockIcon(AlarmShow.this);

							displaySnoozeNotification(Integer.parseInt(snooze_day+""+5+""+snooze_id),AlarmShow.this, Long.parseLong(auto_snooze_time));
							wl.release();
							finish();

						}

					}
				}, 1, TimeUnit.MINUTES);
				exec.shutdown();

			}
		}else{
			// Reached when the preference is not exactly 1: no window, sound or wake lock is used.
			getIntentForSetNotification();
		}
	}

	/**
	 * Re-reads the same extras as onCreate. For type 2 it removes the old snooze's notification
	 * and row, then schedules a new snooze without posting a notification. For type 1 it schedules
	 * the snooze and posts the notification. Any other type just finishes.
	 */
	private void getIntentForSetNotification() {

		Intent alarm_intent = this.getIntent();
		databaseHandler=new DatabaseHandler(AlarmShow.this);
		alarmManager = new AlarmManagerBroadcastReceiver();
		timer = alarm_intent.getLongExtra("TIME",0);
		snooze_day =alarm_intent.getIntExtra("DAY",0);
		snooze_id = alarm_intent.getIntExtra("ID",0);
		alarm_type=alarm_intent.getIntExtra("TYPE",0);
		vibrate=alarm_intent.getIntExtra("RE_TYPE",0);
		// Unlike onCreate's PENDING_ID extra, this id is the concatenated snooze key.
		final String pi_id = snooze_day+""+5+""+snooze_id;


		if(alarm_type==2){// checking if alarm snoozed then removing it from notification bar                   	

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(Integer.parseInt(pi_id));
			databaseHandler.remove_Snooze_Alarms(pi_id);



			snooze_time = Long.toString(timer+300000);

			//Add s_time to s_id and save it to database
			databaseHandler.add_Snooze(snooze_time,snooze_day+""+5+""+snooze_id);
			alarmManager.setOnetimeTimer(AlarmShow.this, Long.parseLong(snooze_time), snooze_day+""+5+""+snooze_id,snooze_day,snooze_id,snooze_type,vibrate);

		}

		if(alarm_type==1){


			snooze_time = Long.toString(timer+300000);

			//Add s_time to s_id and save it to database
			databaseHandler.add_Snooze(snooze_time,snooze_day+""+5+""+snooze_id);
			alarmManager.setOnetimeTimer(AlarmShow.this, Long.parseLong(snooze_time), snooze_day+""+5+""+snooze_id,snooze_day,snooze_id,snooze_type,vibrate);

			displaySnoozeNotification(Integer.parseInt(pi_id),AlarmShow.this, Long.parseLong(snooze_time));

		}
		finish();
	}


	/**
	 * Analytics tracking is started here and paired with activityStop in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override  
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
	}


	/**
	 * Sizes the wake-up image as a square bounded by the screen minus 120 px of width or 340 px of
	 * height. Example: 720x1280 gives 600 vs 940, so the side is 600, the side margins 60, the
	 * bottom margin (1280-600-150)/4 = 132 and the top margin 66. Example: 1280x720 gives 380 <
	 * 1160, so the side is 380 and the side margins (1280-380)/2 = 450.
	 */
	public void setContentPosition(){
		TextView alarm_title = (TextView)findViewById(R.id.alarm_title);	
		LinearLayout alarm_layout = (LinearLayout) findViewById(R.id.clock_layout);

		WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);

		Display display = manager.getDefaultDisplay();


		int display_height;
		int display_Width;

		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		display_height = outMetrics.heightPixels;
		display_Width = outMetrics.widthPixels;

		ImageView wakeupView = (ImageView) findViewById(R.id.wake_up_image);


		int temp_width= display_Width-120;
		int temp_height = display_height-340;
		int res_dim =0;
		int leftMargin=0;
		int botMargin=0;


		if(temp_height<temp_width){//checking for square image area

			res_dim = temp_height;
			leftMargin = (display_Width - temp_height)/2;
			botMargin = (display_height-temp_height-150)/4;
			set="height";
		}else{
			res_dim = temp_width;
			leftMargin=60;
			botMargin =  (display_height-temp_width-150)/4;
			set="wid";
		}


		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				res_dim, res_dim);
		params.addRule(RelativeLayout.ABOVE, alarm_layout.getId());
		params.leftMargin = leftMargin;
		params.rightMargin = leftMargin;
		params.bottomMargin=botMargin;
		params.topMargin=botMargin/2;
		wakeupView.setLayoutParams(params);
		wakeupView.setScaleType(ImageView.ScaleType.FIT_XY);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ABOVE, wakeupView.getId());
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		alarm_title.setLayoutParams(titleParams);

		// Null when the encrypted file is missing or its bytes do not decode; the image view then
		// keeps whatever the layout gives it.
		Bitmap bitmap=getDecryptedImage();

		ImageView clock_Im_view=(ImageView)findViewById(R.id.alarm_clock);
		Animation animshake = AnimationUtils.loadAnimation(AlarmShow.this, R.anim.shake_alarm_image);
		clock_Im_view.startAnimation(animshake);


		if(bitmap!=null){
			// An 8 px border makes the bitmap 16 px wider and taller; FIT_XY then scales it into
			// the square.
			bitmap = addWhiteBorder(bitmap, 8);
			wakeupView.setImageBitmap(bitmap);   
		}
	}


	//Converting UNIX time to format h:mm a
	public static  String convertUnixtoTime(long time){


		// Interprets time as epoch milliseconds in the device's default time zone and locale, e.g.
		// a value for 07:05 formats as "7:05 AM".
		Date date = new Date(time);

		SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

		String formattedTime = timeFormat.format(date);

		return formattedTime;
	}  

	//Resetting image icon
	public static void resetAlarmClockIcon(Context context){

		// Broadcasts ALARM_CHANGED with "alarmSet" taken from checkAnyAlarmON.
		DatabaseHandler databaseHandler=new DatabaseHandler(context);


		Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");   
		alarmChanged.putExtra("alarmSet",databaseHandler.checkAnyAlarmON());
		context.sendBroadcast(alarmChanged);

	}

	/**
	 * Shares the decrypted copy HappyMorning.jpg that getDecryptedImage writes into the
	 * HappyMorning folder on external storage.
	 */
	public void uploadMain(){

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String file_name = "/HappyMorning"+"/"+"HappyMorning.jpg";
		String folderpath=Environment.getExternalStorageDirectory().toString();//SDCard Path
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(folderpath+file_name)));
		shareIntent.setType("image/jpeg");
		startActivityForResult(Intent.createChooser(shareIntent, "Share your morning..."), REQUEST_SHARE);

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Finishes whenever the share chooser returns, whatever the result code.
		if(requestCode==REQUEST_SHARE){						 
			finish();	 
		}

	}     

	private void addListenerOnShareCancel(Button button) {


		button.setOnClickListener(new View.OnClickListener() {



			public void onClick(View v) {



				switch (v.getId()) {
				case R.id.shareButton:

					uploadMain();

					// The analytics event label carries image_key, so shares can be told apart by
					// image.
					EasyTracker easyTracker = EasyTracker.getInstance(AlarmShow.this);

					// MapBuilder.createEvent().build() returns a Map of event fields and values
					// that are set and sent with the hit.
					easyTracker.send(MapBuilder
							.createEvent("Share",     // Event category (required)
									"Category",  // Event action (required)
									"Imageid: "+image_key,   // Event label
									null)            // Event value
									.build()
							);

					break;

				case R.id.shareCancel:

					finish();
					break;

				}


			}



		});

	}


	/**
	 * Reads the encrypted file for image_key, decrypts it with SimpleCrypto, writes the plain
	 * bytes to HappyMorning.jpg for sharing, and decodes them into a bitmap. If decryption throws,
	 * decryptedData stays empty: an empty file is written and decoding zero bytes yields null.
	 */
	public Bitmap getDecryptedImage(){

		Bitmap bitmap=null;
		String filename = "HappyMorning"+image_key;
		String decrypted_filename = "HappyMorning.jpg";
		String temp_dir="/HappyMorning";

		String folderpath=Environment.getExternalStorageDirectory().toString();//SDCard Path

		File image_file = new File(folderpath+temp_dir+"/"+filename);

		if(image_file.exists()){

			// The buffer is sized from the file length cast to int and filled by a single read
			// call.
			byte[] bFile = new byte[(int) image_file.length()];	

			try {        

				//convert file into array of bytes												    	    	    

				FileInputStream fis = new FileInputStream(image_file);

				fis.read(bFile);

				fis.close();

			} catch (Exception e) {

				e.printStackTrace();

			}

			//decrypt file

			byte[] decryptedData = {};


			try {

				decryptedData = SimpleCrypto.decrypt(SimpleCrypto.getRawKey(), bFile);

			} catch (Exception e) {
				e.printStackTrace();
			}	



			for(int i=0;i<decryptedData.length;i++){

				System.out.print((char)decryptedData[i]);

			}

			// Overwrites the same HappyMorning.jpg each time, so only the latest decrypted image
			// remains there.
			File decrypted_file = new File(folderpath+temp_dir, decrypted_filename);		        

			FileOutputStream outStream;

			try {

				outStream = new FileOutputStream(decrypted_file);

				outStream.write(decryptedData);

				outStream.flush();

				outStream.close();

			} catch (IOException e) {

				e.printStackTrace();

			}				    

			bitmap = BitmapFactory.decodeByteArray(decryptedData, 0, decryptedData.length);

		}
		return bitmap;
	}

	/**
	 * Sends one broadcast with action "HAPPY_PROCESS_ONE" each time the alarm screen is built.
	 */
	public void broadcastTOProcessOne(){
		Intent intent = new Intent();
		intent.setAction("HAPPY_PROCESS_ONE");
		sendBroadcast(intent);  	  

	}


	/**
	 * Creates a bitmap 2*borderSize larger in each dimension, fills it with the R.color.textColor
	 * resource, and draws the original offset by borderSize.
	 */
	private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
		Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
		Canvas canvas = new Canvas(bmpWithBorder);
		canvas.drawColor(getResources().getColor(R.color.textColor));
		canvas.drawBitmap(bmp, borderSize, borderSize, null);
		return bmpWithBorder;
	}
	
	

	/**
	 * The tap intent and the swipe-away intent are the same broadcast to DeleteNoticeReciever
	 * carrying S_ID. Using s_Id as the request code gives each snooze key its own PendingIntent,
	 * and FLAG_UPDATE_CURRENT refreshes its extras. Auto-cancel is off, so removal is left to the
	 * receiver.
	 */
	protected void displaySnoozeNotification(int s_Id,Context context, long timer){    

		NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(context);

		mBuilder.setAutoCancel(false);

		mBuilder.setContentTitle("Snooze Alarm "+convertUnixtoTime(timer));
		mBuilder.setContentText("Tap to cancel");
		mBuilder.setTicker("Alarm snoozed!");
		mBuilder.setSmallIcon(R.drawable.ic_launcher);

		Intent deleteIntent = new Intent(context,DeleteNoticeReciever.class);
		deleteIntent.setAction(DeleteNoticeReciever.action);
		deleteIntent.putExtra("S_ID", s_Id);  

		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context,s_Id,deleteIntent,PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(deletePendingIntent);

		mBuilder.setDeleteIntent(deletePendingIntent);


		mNotificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);

		mNotificationManager.notify(s_Id, mBuilder.build());
	}


	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes these keys, so Back and the others do not close the ringing
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode==KeyEvent.KEYCODE_MENU || keyCode==KeyEvent.KEYCODE_SEARCH || keyCode==KeyEvent.KEYCODE_POWER) {

			return true;
		} 

		return false;
	}

	/**
	 * Pauses rather than stops, so the player is not released.
	 */
	public void stopMedia(){

		mMediaPlayer.pause();

		if(vibrate==1 ||vibrate==3)
			vibrator.cancel();
	}


	public void startMedia(){

	}
	
	
	/**
	 * True only when the stored value is exactly 1; a missing key defaults to 0, which gives
	 * false.
	 */
	public boolean getSharedLock(){ 
		
		SharedPreferences sharedPref = getSharedPreferences("happyMorning",Activity.MODE_PRIVATE);
		int value = sharedPref.getInt("Shared_Alarm_Lock", 0);
		if(value==1)                                                    
			return true;
		else                                                          
			return false;
	}

	
}
