/*
 * Exercises the alarm features end to end through MyActivity, AlarmShow,
 * AlarmManagerBroadcastReceiver and the system broadcasts. They are checked against the database
 * and against what the shadow AlarmManager and NotificationManager hold. Pending ids are built as
 * day of week, then a type digit, then the alarm id. The tests show type 1 for a repeating,
 * vibrating alarm, 3 once repeat is off, 4 once vibrate is also off, and 5 for a snooze.
 */
package com.main.happymorning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.main.happymorning.receivers.AlarmManagerBroadcastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** Setting, editing, ringing, snooze notifications, boot and calls, as the app starts each. */
public class AlarmsTest extends AppTestBase {

	/**
	 * Set by addAlarm; the tests that use row read the list through these fields.
	 */
	private MyActivity activity;
	private ExpandableListView list;

	/** The alarm list with one alarm added through the add button; returns its id. */
	private String addAlarm() {
		// A new alarm is made from the add button, so every test starts from what a user tap
		// stores and schedules.
		activity = launch();
		list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		activity.findViewById(R.id.add_more).performClick();
		settle();
		// The id returned is the one the database assigned last, which is the alarm just added.
		return db.get_LastAlarmId();
	}

	/**
	 * Builds the seven pending ids for one alarm and one type digit. For id "5" and type "1" these
	 * are "115" through "715", in the same sorted order that scheduledIds returns.
	 */
	private List<String> ids(String id, String type) {
		List<String> ids = new ArrayList<String>();
		for (int day = 1; day <= 7; day++)
			ids.add(day + type + id);
		return ids;
	}

	private View row(int position) {
		// List rows are rebuilt through posted work, so the looper runs before a child view is
		// fetched.
		settle();
		return list.getChildAt(position);
	}

	@Test
	public void addAlarmStoresSchedulesAllSevenDaysAndShowsTheRow() {
		String id = addAlarm();

		HashMap<String, String> alarm = db.get_Alarm(id);
		assertEquals("1", alarm.get("alarm_on_off"));
		assertEquals("Every day", alarm.get("alarm_days"));
		assertEquals("1", alarm.get("Repeat"));
		assertEquals("1", alarm.get("Vibrate"));
		// A new alarm is scheduled once for each day of the week as type 1.
		assertEquals(ids(id, "1"), scheduledIds());
		assertNotEquals("0", db.startDay(id).get("start_day"));
		android.database.Cursor upcoming = db.getUpcomingAlarm();
		upcoming.moveToFirst();
		// The stored upcoming time must lie in the future, so that boot handling does not take it
		// for a missed alarm.
		assertTrue(Long.parseLong(upcoming.getString(0)) > System.currentTimeMillis());
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Every day", ((TextView) row(0).findViewById(R.id.selected_day)).getText().toString());
	}

	@Test
	public void theRateDialogComesAtItsCountsAndRateNowOpensTheMarket() {
		activity = launch();
		// With the rate count at 10, the next add click shows the rate dialog.
		db.updateRateCount(10);
		activity.findViewById(R.id.add_more).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate this app!", shadowOf(dialog).getTitle().toString());
		// The negative button is "rate now". It sets the count to 100 and opens the market link
		// for this package.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(100, db.getRateCount());
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.main.happymorning"), market.getData());

		// Where no app handles the market link, a toast says so.
		shadowOf(app).checkActivities(true);
		db.updateRateCount(35);
		activity.findViewById(R.id.add_more).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
		// Switched back off so that later starts in this test are only recorded.
		shadowOf(app).checkActivities(false);

		// At 18 the dialog shows again, and "later" leaves the count one higher (19) with no
		// activity started.
		db.updateRateCount(18);
		activity.findViewById(R.id.add_more).performClick();
		AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
		later.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(later.isShowing());
		assertEquals(19, db.getRateCount());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anExpandedRowEditsTimeDaysAndOnOff() {
		String id = addAlarm();
		// Clicking the group row expands it, which is stored as alarm_expand "1" and reveals the
		// time and day buttons.
		list.performItemClick(row(0), 0, 0);
		assertEquals("1", db.get_Alarm(id).get("alarm_expand"));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.timer).getVisibility());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.selected_day_button).getVisibility());

		row(0).findViewById(R.id.timer).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(6, 45);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Calendar stored = Calendar.getInstance();
		// alarm_time is stored in seconds, so it is scaled to milliseconds before it is read as a
		// local time.
		stored.setTimeInMillis(Long.parseLong(db.get_Alarm(id).get("alarm_time")) * 1000);
		assertEquals(6, stored.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, stored.get(Calendar.MINUTE));
		// Locale.US from AppTestBase gives the 12-hour "6:45 AM" form.
		assertEquals("6:45 AM", ((TextView) row(0).findViewById(R.id.timer)).getText().toString());
		// Changing the time reschedules all seven days.
		assertEquals(ids(id, "1"), scheduledIds());

		// Unchecking Monday stores MON as "0" and cancels only "21"+id. Monday is day 2 in the day
		// + type + id pattern, so six alarms remain, and checking it again brings back all seven.
		row(0).findViewById(R.id.mon).performClick();
		assertEquals("0", db.getDayValue(id, "MON"));
		assertFalse(scheduledIds().contains("21" + id));
		assertEquals(6, scheduledIds().size());
		row(0).findViewById(R.id.mon).performClick();
		assertEquals(ids(id, "1"), scheduledIds());

		// Older broadcasts are cleared so the ALARM_CHANGED check sees only what the toggle sends.
		shadowOf(app).clearBroadcastIntents();
		ToggleButton onOff = (ToggleButton) row(0).findViewById(R.id.alarm_on_off);
		// Turning the alarm off cancels all seven days and announces the change with the
		// ALARM_CHANGED broadcast. Turning it on schedules all seven again.
		onOff.performClick();
		assertEquals("0", db.get_Alarm(id).get("alarm_on_off"));
		assertEquals(0, scheduledIds().size());
		assertTrue(sentActions().contains("android.intent.action.ALARM_CHANGED"));
		onOff.performClick();
		assertEquals(ids(id, "1"), scheduledIds());
	}

	@Test
	public void repeatVibrateAndDeleteInTheExpandedChildRow() {
		String id = addAlarm();
		list.performItemClick(row(0), 0, 0);
		// With group 0 expanded, list position 1 is its child row holding the repeat, vibrate and
		// delete controls.
		View child = row(1);

		((CheckBox) child.findViewById(R.id.repeat)).performClick();
		assertEquals("0", db.get_Alarm(id).get("Repeat"));
		// Turning repeat off reschedules all seven days under type 3, and turning vibrate off as
		// well moves them to type 4.
		assertEquals(ids(id, "3"), scheduledIds());
		((CheckBox) child.findViewById(R.id.vibrate)).performClick();
		assertEquals("0", db.get_Alarm(id).get("Vibrate"));
		assertEquals(ids(id, "4"), scheduledIds());

		// Delete cancels every pending alarm, removes the database row and empties the list.
		child.findViewById(R.id.delete).performClick();
		assertEquals(0, scheduledIds().size());
		assertEquals(0, db.get_Alarms().getCount());
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void aRepeatingAlarmGoingOffComesBackNextWeekAndShowsTheAlarmScreen() throws Exception {
		String id = addAlarm();
		// The bundled image file is removed first, so its return after the alarm goes off proves
		// that the alarm restores it.
		File bundled = new File(Environment.getExternalStorageDirectory(), "HappyMorning/HappyMorning0");
		assertTrue(bundled.delete());
		if (Calendar.getInstance().get(Calendar.SECOND) >= 58)
			Thread.sleep(3000); // the alarm's minute must still be now when it goes off
		// The alarm time is the start of the current minute, which is the minute it goes off in.
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		long time = now.getTimeInMillis();
		// Today's day of week, type 1 and the alarm id, matching the pattern the app schedules
		// with.
		String pendingId = now.get(Calendar.DAY_OF_WEEK) + "1" + id;
		new AlarmManagerBroadcastReceiver().setOnetimeTimer(app, time, pendingId, now.get(Calendar.DAY_OF_WEEK), Integer.parseInt(id), 1, 1);
		fireAlarm(pendingId);
		settle();

		// A repeating alarm that has gone off is rescheduled exactly one week on: 7 × 24 × 3600 ×
		// 1000 = 604800000 ms later.
		assertEquals(time + 7 * 24 * 3600 * 1000L, triggerOf(pendingId));
		// The alarm screen is started with the scheduled time and pending id as extras.
		Intent show = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmShow.class.getName(), show.getComponent().getClassName());
		assertEquals(time, show.getLongExtra("TIME", 0));
		assertEquals(pendingId, show.getStringExtra("PENDING_ID"));
		assertTrue(bundled.exists());

		// A snooze that is not this minute's shows nothing and drops its snooze row.
		String snoozeId = now.get(Calendar.DAY_OF_WEEK) + "5" + id;
		// The snooze is 600000 ms (ten minutes) in the past, so its minute is not the current one.
		db.add_Snooze(Long.toString(time - 600000), snoozeId);
		new AlarmManagerBroadcastReceiver().setOnetimeTimer(app, time - 600000, snoozeId, now.get(Calendar.DAY_OF_WEEK), Integer.parseInt(id), 2, 1);
		fireAlarm(snoozeId);
		settle();
		assertEquals(0, db.getAllsnooze().getCount());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void duringACallTheAlarmBecomesASnoozeWhoseNotificationCancelsIt() throws Exception {
		String id = addAlarm();
		// Shared_Alarm_Lock 0 is the in-call state the offhook and ringing broadcasts leave in the
		// last test.
		prefs().edit().putInt("Shared_Alarm_Lock", 0).commit();
		long time = System.currentTimeMillis();
		Intent ring = new Intent(app, AlarmShow.class).putExtra("TIME", time).putExtra("DAY", 3).putExtra("ID", Integer.parseInt(id))
				.putExtra("TYPE", 1).putExtra("RE_TYPE", 1).putExtra("PENDING_ID", "31" + id);
		AlarmShow screen = Robolectric.buildActivity(AlarmShow.class, ring).setup().get();
		// During a call the alarm screen finishes at once and turns the alarm into a type 5 snooze
		// for day 3: a snooze row, the alarm "35"+id and a notification with that number as its
		// id.
		assertTrue(screen.isFinishing());
		assertEquals(1, db.getAllsnooze().getCount());
		assertTrue(scheduledIds().contains("35" + id));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification snooze = shadowOf(notifications).getNotification(Integer.parseInt("35" + id));
		// The snooze time is the alarm time plus 300000 ms.
		assertEquals("Snooze Alarm " + AlarmShow.convertUnixtoTime(time + 300000), snooze.extras.getString(Notification.EXTRA_TITLE));

		// Sending the notification's delete intent, as a dismissal does, removes the notification,
		// the snooze row and the scheduled snooze together.
		snooze.deleteIntent.send();
		settle();
		assertEquals(null, shadowOf(notifications).getNotification(Integer.parseInt("35" + id)));
		assertEquals(0, db.getAllsnooze().getCount());
		assertFalse(scheduledIds().contains("35" + id));
	}

	@Test
	public void bootFreesTheLockTellsOfAMissedAlarmDropsSnoozesAndSchedulesAgain() throws Exception {
		String id = addAlarm();
		// The upcoming alarm is set one minute in the past, so the boot broadcast treats it as
		// missed.
		db.updateAlarmUpcomingInDb(id, Long.toString(System.currentTimeMillis() - 60000));
		// One snooze is in the future and scheduled, and one is in the past with only a row. Boot
		// drops both.
		db.add_Snooze(Long.toString(System.currentTimeMillis() + 300000), "25" + id);
		new AlarmManagerBroadcastReceiver().setOnetimeTimer(app, System.currentTimeMillis() + 300000, "25" + id, 2, Integer.parseInt(id), 2, 1);
		db.add_Snooze(Long.toString(System.currentTimeMillis() - 300000), "45" + id);
		// Both locks start taken, so the assertions show that boot sets each of them to 1.
		prefs().edit().putInt("Shared_Alarm_Lock", 0).putInt("Process_Lock", 0).commit();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();

		assertEquals(1, prefs().getInt("Shared_Alarm_Lock", 0));
		assertEquals(1, prefs().getInt("Process_Lock", 0));
		assertEquals(0, db.getAllsnooze().getCount());
		// After boot only the alarm's seven type 1 days are scheduled; the future snooze "25"+id
		// is gone.
		assertEquals(ids(id, "1"), scheduledIds());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The missed alarm notice uses notification id 100.
		Notification missed = shadowOf(notifications).getNotification(100);
		assertEquals("You've missed an alarm...", missed.extras.getString(Notification.EXTRA_TEXT));

		missed.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MyActivity.class.getName(), open.getComponent().getClassName());
		// Opening MyActivity with the notice's intent clears notification 100.
		Robolectric.buildActivity(MyActivity.class, open).setup();
		assertEquals(null, shadowOf(notifications).getNotification(100));

		notifications.notify(100, missed);
		// A MyActivity that is already running clears the notice too, when the intent arrives
		// through newIntent.
		Robolectric.buildActivity(MyActivity.class).setup().newIntent(open);
		assertEquals(null, shadowOf(notifications).getNotification(100));
	}

	@Test
	public void callsTakeAndFreeTheSharedLockAndARingingCallPausesTheAlarm() {
		addAlarm();
		// Offhook and ringing set Shared_Alarm_Lock to 0, and idle sets it back to 1.
		sendPhoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertEquals(0, prefs().getInt("Shared_Alarm_Lock", 1));
		sendPhoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(1, prefs().getInt("Shared_Alarm_Lock", 0));
		sendPhoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(0, prefs().getInt("Shared_Alarm_Lock", 1));
		sendPhoneState(TelephonyManager.EXTRA_STATE_IDLE);

		AlarmShow screen = AlarmShowTest.ring(app, System.currentTimeMillis(), 1);
		assertTrue(screen.mMediaPlayer.isPlaying());
		// While the alarm screen is showing, a ringing call pauses the ringtone but leaves
		// Shared_Alarm_Lock at 1.
		sendPhoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(screen.mMediaPlayer.isPlaying());
		assertEquals(1, prefs().getInt("Shared_Alarm_Lock", 0));
	}

	private void sendPhoneState(String state) {
		// The phone state goes out as a broadcast and the looper runs, so the app's receiver
		// handles it before the next assertion.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		settle();
	}
}
