package com.main.happymorning.aboutFeedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.main.happymorning.MyActivity;
import com.main.happymorning.R;
import com.main.happymorning.httphandler.HttpServiceHandler;
import com.main.happymorning.utility.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that takes the user's feedback text and posts it to the server along with the device id.
 */
public class FeedBack extends ActionBarActivity {
	
	EditText feed_edt;
	final String IDENTITY_KEY = "identity_key";
	final String FEED_TEXT = "feedback";
	final String METHOD = "method";
	/**
	 * True means a send may start. It is cleared while a SendFeedback task runs and set again when
	 * the task ends.
	 */
	boolean lock = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.Fade;
		setContentView(R.layout.activity_feedback);
		feed_edt = (EditText) findViewById(R.id.feed_text);
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.feedlayout);
		
		// Set up touch listener for non-text box views to hide keyboard.
		setupUI(linearLayout, FeedBack.this);
		
	}
	
	
	/**
	 * Send feedback.
	 */
	public void sendFeedback(View v){
		// for prevent multiple time click.
		if (lock) {
			//we need to send this data to server and according that we want to display message.
			String feed_text = feed_edt.getText().toString().trim();  // Trim the text area then give it to validate.
			ConnectionDetector co = new ConnectionDetector(getApplicationContext());
			
			// Input that is empty or only whitespace is ignored, and no message is shown.
			if (feed_text.length() >0) {  // If text view not empty.
				if (co.isConnectingToInternet()) { // If connection is avalible.
					// Cleared before the task starts, so further taps while it runs show
					// "Sending... wait!" instead of sending again.
					lock = false; // lock the button
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				    String imei = telephonyManager.getDeviceId(); // Getting imei number.
					// Argument order matters: doInBackground reads arg[0] as the text and arg[1]
					// as the device id.
					new SendFeedback().execute(feed_text, imei);// execute the server connection connection. 
				} else {
					Toast.makeText(getApplicationContext(), "You are not connected. Try again!",Toast.LENGTH_LONG).show();
				}
				
			}
		}else{
			Toast.makeText(getApplicationContext(), "Sending... wait!",
					Toast.LENGTH_LONG).show();
		}
		
		
	}

     /**
      * Sends the feedback to the server.
      */
	public class SendFeedback extends AsyncTask<String, String, Void> {

		String json;
		// Base URL to send device id.
		private String URL_FEEDBACK = "https://feedback.example/api/happymorning/index.php";

		@Override
		protected Void doInBackground(String... arg) {
			String feed_data = arg[0];  // Getting the Feedback string.
			String identity = arg[1]; // Getting the device id string.

			HttpServiceHandler serviceHandler = new HttpServiceHandler();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(IDENTITY_KEY, identity));
			params.add(new BasicNameValuePair(FEED_TEXT, feed_data));
			// The method parameter's value is the FEED_TEXT constant, "feedback".
			params.add(new BasicNameValuePair(METHOD, FEED_TEXT));// Passing the parameters.

			// If the response is null, is not valid JSON, or has success false, no message appears
			// and the text stays; onPostExecute still releases the lock.
			json = serviceHandler.makeServiceCall(URL_FEEDBACK, 1, params); // Getting response from server.

			if (json != null) {

				try {
					JSONObject jObj = new JSONObject(json); //Getting Json object.
					boolean success = jObj.getBoolean("success"); // Getting boolean response from server.

					if (success) {

						// Views may only be touched on the UI thread, so the success handling runs
						// in onProgressUpdate.
						publishProgress("success"); //  if success then we can call the publishProgress fun for Ui changes.

					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			return null;
		}

		/**
		 * Updating the Ui.
		 */					
		
		@Override
		protected void onProgressUpdate(String... item) {
			 						
			/** For change the Ui.**/

			feed_edt.setText("");		
			Toast.makeText(getApplicationContext(),"Feedback send.", Toast.LENGTH_LONG).show();
			lock = true; // unlock the button.
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs whatever the result, so the button is unlocked even after a failed request.
			lock = true; // unlock the button once the request is done.
		}
		
	}
    
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}
	
	/**
	 * Walks the view tree and gives every view except EditText a touch listener that hides the
	 * keyboard. Returning false lets each view still handle the touch itself.
	 */
	public static void setupUI(View view, final Activity activity) {

	    // Set up touch listener for non-text box views to hide keyboard.
	    if (!(view instanceof EditText)) {
	        view.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	            	hideSoftKeyboard(activity);
	                return false;
	            }

	        });
	    }

	    // If a layout container, iterate over children
	    //and seed recursion.
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

	            View innerView = ((ViewGroup) view).getChildAt(i);
	            setupUI(innerView,activity);
	        }
	    }
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens MyActivity and closes this screen, rather than returning to the
		// previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent nextScreen = new Intent(getApplicationContext(), MyActivity.class);
			startActivity(nextScreen);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
