package com.main.happymorning;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;


import com.main.happymorning.Database.DatabaseHandler;
import com.main.happymorning.receivers.OnBootReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import stubserver.AppServer;

/**
 * The device for every test: the app's server stand-in reached through the JVM's HTTPS proxy
 * settings and trusted for the app's hosts, a device id, a pinned locale and time zone, and
 * AsyncTasks run as they are started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String DEVICE_ID = "358240051111110";
	protected AppServer server;
	protected Application app;
	protected DatabaseHandler db;

	@Before
	public void setUpDevice() throws Exception {
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		server = new AppServer(0);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(server.port()));
		HttpsURLConnection.setDefaultSSLSocketFactory(AppServer.trustingContext().getSocketFactory());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		db = new DatabaseHandler(app);
		// The app's static "screen showing" and "last alarm shown" marks start clear, as on a new process.
		AlarmShow.alarmshowActive = null;
		OnBootReceiver.intentTime = 0;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs what the main looper holds: receivers, AsyncTask results, the broadcasts they send. */
	protected void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("happyMorning", Context.MODE_PRIVATE);
	}

	/** The actions of the broadcasts the app has sent so far. */
	protected List<String> sentActions() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			actions.add(intent.getAction());
		return actions;
	}

	/** A registered device, as the first online launch leaves it: the eight seeded categories. */
	protected void registeredWithCategories() {
		for (String name : new String[] {"Peace", "Motivational", "Optimism", "Success", "Love", "Happiness", "Inspiration", "Leadership"})
			db.add_Category(name);
		db.add_Identity_key(DEVICE_ID);
		server.registered.add(DEVICE_ID);
	}

	private ShadowAlarmManager.ScheduledAlarm scheduled(String pendingId) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (pendingId.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("PENDING_ID")))
				return alarm;
		throw new AssertionError("no alarm scheduled as " + pendingId);
	}

	protected long triggerOf(String pendingId) {
		return scheduled(pendingId).triggerAtTime;
	}

	/** The alarm scheduled as pendingId goes off. */
	protected void fireAlarm(String pendingId) {
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(scheduled(pendingId));
	}

	/** The pending ids of the alarms scheduled with the device's AlarmManager, sorted. */
	protected List<String> scheduledIds() {
		List<String> ids = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			ids.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("PENDING_ID"));
		Collections.sort(ids);
		return ids;
	}

	/** Starts MyActivity as the launcher does and lets its startup work run. */
	protected MyActivity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MyActivity activity = Robolectric.buildActivity(MyActivity.class, launcher).setup().get();
		settle();
		return activity;
	}
}
