/*
 * Opens the feedback screen, types into its text field and clicks Send. It then checks what
 * reached the server field under DEVICE_ID, whether the field was cleared, and which toast was
 * shown last.
 */
package com.main.happymorning.aboutFeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.main.happymorning.AppTestBase;
import com.main.happymorning.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The feedback screen's Send button. */
public class FeedBackTest extends AppTestBase {

	private FeedBack screen;
	private EditText text;
	private View send;

	private void open() {
		screen = Robolectric.buildActivity(FeedBack.class).setup().get();
		text = (EditText) screen.findViewById(R.id.feed_text);
		// The Send control is the second child of feedlayout.
		send = ((ViewGroup) screen.findViewById(R.id.feedlayout)).getChildAt(1);
	}

	@Test
	public void sendPostsTheTrimmedTextWithTheDeviceIdThenClearsTheField() {
		open();
		text.setText("  Lovely pictures  ");
		send.performClick();
		// A second click while the first is sending must not post again: the server keeps exactly
		// one entry, with the surrounding spaces trimmed.
		send.performClick();
		assertEquals("Sending... wait!", ShadowToast.getTextOfLatestToast());
		settle();

		assertEquals(Arrays.asList("Lovely pictures"), server.feedback.get(DEVICE_ID));
		assertEquals("", text.getText().toString());
		assertEquals("Feedback send.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blankTextDoesNothingAndOfflineAsksToTryAgain() {
		open();
		// Whitespace alone counts as blank: no toast is shown and nothing is posted.
		text.setText("   ");
		send.performClick();
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(server.feedback.containsKey(DEVICE_ID));

		// With no active network, the screen refuses to send and asks the user to try again.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		text.setText("Hello");
		send.performClick();
		settle();
		assertEquals("You are not connected. Try again!", ShadowToast.getTextOfLatestToast());
		assertFalse(server.feedback.containsKey(DEVICE_ID));
	}
}
