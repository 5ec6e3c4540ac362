/*
 * Tests each step of the content chain on its own by sending its broadcast and checking what it
 * leaves behind. The chain goes registration, image list, image download, category list, and each
 * step sends the broadcast for the next. Tests that begin at a later step seed a registered device
 * with categories first. The last tests drive the older network and downloader receivers directly,
 * and the failure path with the server stopped.
 */
package com.main.happymorning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.main.happymorning.utility.SimpleCrypto;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.AppServer;

/** The content chain: HAPPY_PROCESS_ONE to FOUR through the receivers the manifest registers. */
public class ContentChainTest extends AppTestBase {

	@Test
	public void processOneRegistersTheDeviceAndHandsOnToProcessTwo() {
		// Process_Lock 1 is the free state that boot and the end of the chain leave.
		prefs().edit().putInt("Process_Lock", 1).commit();
		app.sendBroadcast(new Intent("HAPPY_PROCESS_ONE"));
		settle();

		assertEquals("REGISTERING", ShadowToast.getTextOfLatestToast());
		assertTrue(server.registered.contains(DEVICE_ID));
		Cursor identity = db.get_Identity();
		assertTrue(identity.moveToFirst());
		assertEquals(DEVICE_ID, identity.getString(0));
		// Registration stores the device id as the identity and hands on by broadcasting
		// HAPPY_PROCESS_TWO.
		assertTrue(sentActions().contains("HAPPY_PROCESS_TWO"));
	}

	@Test
	public void processTwoStoresAnsweredImagesOfSelectedCategoriesOnly() {
		registeredWithCategories();
		// Category 1 is deselected, so no stored image may belong to it.
		db.setRadioButtonValue("1", 0);
		app.sendBroadcast(new Intent("HAPPY_PROCESS_TWO"));
		// Only one main looper task runs, so the stored rows can be read before process three
		// handles them.
		shadowOf(Looper.getMainLooper()).runOneTask();

		// The database file is opened directly to read raw image_table columns.
		Cursor images = app.openOrCreateDatabase("happy_morning.db", 0, null)
				.rawQuery("SELECT image_key, image_cat, image_used, image_loc FROM image_table", null);
		// Five images of the remaining categories are stored, each still with location "0", which
		// process three reads as not yet downloaded.
		assertEquals(5, images.getCount());
		while (images.moveToNext()) {
			assertTrue(images.getInt(1) != 1);
			assertEquals(1, images.getInt(2));
			assertEquals("0", images.getString(3));
		}
		settle();
		assertTrue(sentActions().contains("HAPPY_PROCESS_THREE"));
	}

	@Test
	public void processThreeDownloadsEncryptsAndLocatesEachImage() throws Exception {
		registeredWithCategories();
		// Both rows start with location "0". The server serves image 201 but has no 999.
		db.addImage(201, "https://content.example/images/201.jpg", 1, "0", 2);
		db.addImage(999, "https://content.example/images/999.jpg", 1, "0", 2);
		app.sendBroadcast(new Intent("HAPPY_PROCESS_THREE"));
		settle();

		// Each downloaded image is written encrypted to HappyMorning/HappyMorning<id>, and that
		// path becomes the row's location.
		File file = new File(Environment.getExternalStorageDirectory(), "HappyMorning/HappyMorning201");
		assertEquals(file.getPath(), db.getImageLocation(201));
		assertArrayEquals(AppServer.imageBytes(201),
				SimpleCrypto.decrypt(SimpleCrypto.getRawKey(), Files.readAllBytes(file.toPath())));
		assertEquals(201, db.getNewImageLocation());
		// The server has no image 999: nothing is kept and the row waits for the next try.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "HappyMorning/HappyMorning999").exists());
		assertEquals("0", db.getImageLocation(999));
		// A failed image does not stop the chain from moving on to process four.
		assertTrue(sentActions().contains("HAPPY_PROCESS_FOUR"));
	}

	@Test
	public void processFourAddsTheCategoriesAfterTheLastIdAndFreesTheLock() {
		registeredWithCategories();
		// The lock is taken here, so the test can show that process four frees it.
		prefs().edit().putInt("Process_Lock", 0).commit();
		app.sendBroadcast(new Intent("HAPPY_PROCESS_FOUR"));
		settle();

		Cursor categories = db.get_Category();
		// Process four adds four categories to the eight seeded ones, making twelve, with
		// "Gratitude" last.
		assertEquals(12, categories.getCount());
		categories.moveToLast();
		assertEquals("Gratitude", categories.getString(1));
		assertEquals(1, prefs().getInt("Process_Lock", 0));
	}

	@Test
	public void networkChangeStartsTheChainOnlyWhenConnected() {
		prefs().edit().putInt("Process_Lock", 1).commit();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo connected = connectivity.getActiveNetworkInfo();
		// With no active network the connectivity broadcast must not start the chain.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertFalse(sentActions().contains("HAPPY_PROCESS_ONE"));

		shadowOf(connectivity).setActiveNetworkInfo(connected);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertTrue(sentActions().contains("HAPPY_PROCESS_ONE"));
		// A connected change runs the whole chain, which stores exactly one identity.
		assertEquals(1, db.get_Identity().getCount());
	}

	@Test
	public void theOlderNetworkReceiverTriesAgainAfterTheServerRefusedARegistration() {
		// addSharedValue prepares the shared values the older receivers read.
		DatabaseHandler older = new DatabaseHandler(app);
		older.addSharedValue();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Without a device id no registration reaches the server, so the first try leaves the
		// server list empty.
		shadowOf(phone).setDeviceId(null);
		new HappyMorningNetworkChangeReceiver().onReceive(app, change);
		settle();
		assertTrue(server.registered.isEmpty());

		shadowOf(phone).setDeviceId(DEVICE_ID);
		// Once a device id is there, the older receiver tries again and registers it, storing a
		// single identity.
		new HappyMorningNetworkChangeReceiver().onReceive(app, change);
		settle();
		assertTrue(server.registered.contains(DEVICE_ID));
		assertEquals(1, older.get_Identity().getCount());
	}

	@Test
	public void theOlderDownloaderFreesItsLockWhenNoCategoryIsStoredYet() {
		DatabaseHandler older = new DatabaseHandler(app);
		older.addSharedValue();
		new NewContentDownloaderReceiver().onReceive(app, new Intent(NewContentDownloaderReceiver.DOWNLOAD_NEW_IMAGE));
		settle();
		// With no category stored, the older downloader stops early but still frees its shared
		// lock.
		assertTrue(older.getSharedBoolean(1));
	}

	@Test
	public void serverFailureStoresNoIdentityAndFreesTheLockForTheNextTry() {
		prefs().edit().putInt("Process_Lock", 1).commit();
		// Once the server is stopped, the registration call fails, and HttpServiceHandler returns
		// null for a failed call.
		server.stop();
		app.sendBroadcast(new Intent("HAPPY_PROCESS_ONE"));
		settle();

		// A failed registration stores no identity and leaves Process_Lock at 1, so a later
		// network change can start the chain again.
		assertEquals(0, db.get_Identity().getCount());
		assertEquals(1, prefs().getInt("Process_Lock", 0));
	}
}
