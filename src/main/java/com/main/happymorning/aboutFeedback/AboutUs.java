/*
 * Shows the about screen with a fade window animation. Pressing Back starts MyActivity and
 * finishes this screen, then the key still goes to the superclass.
 */
package com.main.happymorning.aboutFeedback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.main.happymorning.MyActivity;
import com.main.happymorning.R;

/**
 * The About us screen. Like FeedBack, Back returns to MyActivity.
 */
public class AboutUs extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fade style is set on the window before the layout is set, so it applies when this
		// screen opens and closes.
		getWindow().getAttributes().windowAnimations = R.style.Fade;
		setContentView(R.layout.activity_about_us);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent nextScreen = new Intent(getApplicationContext(), MyActivity.class);
			startActivity(nextScreen);
			finish();
		}
		// Other keys reach only this call, and Back reaches it too after MyActivity has been
		// started.
		return super.onKeyDown(keyCode, event);
	}
}
