/*
 * Screen for sending a text feedback message. The send handler checks for non-empty text and a
 * connection, then posts the trimmed text with the device ID to a remote service on a background
 * task. The lock field is false while a send runs, so repeated taps only show a wait message; the
 * task sets it back to true after a success and when it finishes. Touching anything other than a
 * text field hides the soft keyboard, and Back returns to the main activity.
 */
package com.main.happymorning;

import android.app.Activity;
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

import com.main.happymorning.httphandler.HttpServiceHandler;
import com.main.happymorning.utility.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack extends ActionBarActivity {

	EditText feed_edt;
	/**
	 * True when no send is running; the constructor starts it as true.
	 */
	boolean lock;
	
	final String IDENTITY_KEY = "identity_key";
	final String FEED_TEXT = "feedback";
	final String METHOD = "method";
	
	public FeedBack() {
		this.lock = true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.Fade;
		setContentView(R.layout.activity_feedback);
		this.feed_edt = (EditText) this.findViewById(R.id.feed_text);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.feedlayout);
		setupUI(linearLayout, FeedBack.this);
	}
	
	/**
	 * Takes a View, as an onClick handler does. A message that is empty or only whitespace is
	 * dropped without any message to the user.
	 */
	public void sendFeedback(View v){
		if (this.lock) {
			String feed_text = this.feed_edt.getText().toString().trim();
			ConnectionDetector co = new ConnectionDetector(getApplicationContext());
			if (feed_text.length() > 0) {
				if (co.isConnectingToInternet()) {
					// Locks before the task starts, so a second tap while it runs gets the wait
					// toast.
					this.lock = false;
					
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					
					// The text goes first and the device ID second, matching arg[0] and arg[1] in
					// doInBackground.
					new SendFeedback().execute(feed_text, telephonyManager.getDeviceId());
				} else {
					Toast.makeText(getApplicationContext(), "You are not connected. Try again!", Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Toast.makeText(this.getApplicationContext(), "Sending... wait!",	Toast.LENGTH_LONG).show();
		}
		
	}
	
	
	/**
	 * Returns early when nothing has focus, because the window token comes from the focused view.
	 */
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(
	            Activity.INPUT_METHOD_SERVICE);
	    View focus = activity.getCurrentFocus();
	    if (focus == null) {
	        return;
	    }
	    inputMethodManager.hideSoftInputFromWindow(
	        focus.getWindowToken(), 0);
	}

	/**
	 * Walks the view tree depth-first and gives every view except an EditText a touch listener
	 * that hides the keyboard; returning false lets the touch continue to the view.
	 */
	public static void setupUI(View view, final Activity activity) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(activity);
					return false;
				}

			});
			
		}
		
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView, activity);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the main activity and finishes this one, and the default key handling still
		// runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent nextScreen = new Intent(getApplicationContext(), MyActivity.class);
			startActivity(nextScreen);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class SendFeedback extends AsyncTask<String, String, Void> {
		String json;
		private String URL_FEEDBACK = "https://service.example/api/happymorning/index.php";
		@Override
		protected Void doInBackground(String... arg) {
			String feed_data = arg[0];
			String identity = arg[1];
			HttpServiceHandler serviceHandler = new HttpServiceHandler();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(IDENTITY_KEY, identity));
	        params.add(new BasicNameValuePair(FEED_TEXT, feed_data));
	        params.add(new BasicNameValuePair(METHOD, "feedback"));
			// Only a JSON reply whose success is true publishes progress; a null reply, a parse
			// error or a false success does nothing.
			json = serviceHandler.makeServiceCall(URL_FEEDBACK, 1, params);
			if (json != null) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getBoolean("success")) {
						publishProgress("success");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... item) {
			// Runs on the main thread, so it can clear the field and show the toast.
			feed_edt.setText("");
			Toast.makeText(getApplicationContext(), "Feedback send.", Toast.LENGTH_LONG).show();
			FeedBack.this.lock = true;
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Release the lock even when sending failed, so the user can retry.
			FeedBack.this.lock = true;
		}
	}
}
