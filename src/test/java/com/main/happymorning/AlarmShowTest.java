/*
 * Drives AlarmShow in Robolectric. Each test first launches the app so images are downloaded, then
 * rings an alarm through the helper ring, which AlarmsTest also uses. The tests then check what
 * the screen shows and plays, and what the two sliders do to the database, the AlarmManager and
 * the notifications.
 */
package com.main.happymorning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.AppServer;

/** The wake-up screen: time, image, ringtone and vibration; dismiss, share and snooze. */
public class AlarmShowTest extends AppTestBase {

	/** AlarmShow as AlarmManagerBroadcastReceiver starts it for alarm 1 on day 3, with the device's alarm ringtone. */
	static AlarmShow ring(Context app, long time, int repeatType) {
		// ShadowMediaPlayer can only play a data source it has media info for, so the default
		// alarm ringtone is registered as 60000 ms long with no preparation delay.
		Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// PENDING_ID follows the day + type + id pattern that AlarmsTest's ids helper builds: day
		// 3, type 1 and id 1 give "311".
		Intent intent = new Intent(app, AlarmShow.class).putExtra("TIME", time).putExtra("DAY", 3).putExtra("ID", 1)
				.putExtra("TYPE", 1).putExtra("RE_TYPE", repeatType).putExtra("PENDING_ID", "31" + 1);
		AlarmShow screen = Robolectric.buildActivity(AlarmShow.class, intent).setup().get();
		// Running the main looper lets work posted during setup run, such as starting the ringtone
		// and vibration, before the screen is returned.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return screen;
	}

	private AlarmShow screen;
	private long time;
	private int image;

	/** The app launched online, so it has downloaded images from the server; then the alarm rings. */
	private void ringWithDownloadedImage() {
		launch();
		// The next image AlarmShow should use is read after launch, so the assertions can follow
		// that one image id.
		image = db.getNewImageLocation();
		// In the UTC zone set by AppTestBase, this instant shows as 10:13 PM, as the first test
		// asserts.
		time = 1700000000000L;
		screen = ring(app, time, 1);
	}

	/** Drags a slider image to x and lets go. */
	private void slide(int image, float x) {
		View view = screen.findViewById(image);
		// Only a move and an up are sent, with 100 ms of looper time between them so delayed work
		// from the move can run before release.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
		settle();
	}

	private Vibrator vibrator() {
		return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void ringingShowsTheTimeAndTheDecryptedImageWithRingtoneAndVibration() throws Exception {
		ringWithDownloadedImage();
		assertEquals(AlarmShow.convertUnixtoTime(time), ((TextView) screen.findViewById(R.id.alarm_time)).getText().toString());
		assertEquals("10:13 PM", AlarmShow.convertUnixtoTime(time));
		// AlarmShow writes the decrypted image to this fixed file, so its bytes must equal the
		// plain bytes the server served for that image id.
		File shown = new File(Environment.getExternalStorageDirectory(), "HappyMorning/HappyMorning.jpg");
		assertArrayEquals(AppServer.imageBytes(image), Files.readAllBytes(shown.toPath()));
		BitmapDrawable image = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.wake_up_image)).getDrawable();
		assertEquals(32 + 16, image.getBitmap().getWidth());
		assertTrue(screen.mMediaPlayer.isPlaying());
		assertTrue(shadowOf(vibrator()).isVibrating());
	}

	@Test
	public void slidingToDismissStopsTheAlarmUsesTheImageAndOffersToShare() {
		ringWithDownloadedImage();
		// Dragging the second slider to x 10 takes the dismiss path.
		slide(R.id.slider_image2, 10);

		assertFalse(screen.mMediaPlayer.isPlaying());
		assertFalse(shadowOf(vibrator()).isVibrating());
		// Dismissing uses up the image: its row no longer has a location and its encrypted file
		// HappyMorning<id> is deleted.
		assertEquals(null, db.getImageLocation(image));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "HappyMorning/HappyMorning" + image).exists());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linearForShare).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.linearForSlide).getVisibility());

		screen.findViewById(R.id.shareButton).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared stream must point at a file that still exists after dismissal.
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(shared.exists());
		screen.findViewById(R.id.shareCancel).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void slidingToSnoozeSchedulesFiveMinutesAfterTheAlarmAndCloses() {
		ringWithDownloadedImage();
		// Dragging the first slider to x 310 takes the snooze path.
		slide(R.id.slider_image, 310);

		assertFalse(screen.mMediaPlayer.isPlaying());
		android.database.Cursor snooze = db.getAllsnooze();
		assertTrue(snooze.moveToFirst());
		// The snooze id is day 3, type 5 and alarm 1, giving "351". It is due 300000 ms after the
		// alarm time, and its notification uses 351 as its id.
		assertEquals("351", snooze.getString(snooze.getColumnIndex("unique_id")));
		assertEquals(Long.toString(time + 300000), snooze.getString(snooze.getColumnIndex("snooze_time")));
		assertEquals(time + 300000, triggerOf("351"));
		Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(351);
		// 10:13 PM plus five minutes gives the 10:18 PM in the title.
		assertEquals("Snooze Alarm 10:18 PM", notice.extras.getString(Notification.EXTRA_TITLE));
		// Snoozing leaves the image unused, so the same one comes up again.
		assertEquals(image, db.getNewImageLocation());
		assertTrue(screen.isFinishing());
	}
}
