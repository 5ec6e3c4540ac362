/*
 * Launches the main activity once and checks what a first start leaves behind: the eight
 * categories in order, a single rate row, the bundled image stored encrypted on external storage,
 * and the alarm list with its add button on screen.
 */
package com.main.happymorning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.main.happymorning.utility.SimpleCrypto;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FirstLaunchTest extends AppTestBase {

	@Test
	public void firstLaunchSeedsCategoriesRateRowAndEncryptedBundledImage() throws Exception {
		MyActivity activity = launch();

		List<String> names = new ArrayList<String>();
		Cursor categories = db.get_Category();
		while (categories.moveToNext())
			names.add(categories.getString(1));
		// Only the first eight rows are compared, so further categories may follow.
		assertEquals(Arrays.asList("Peace", "Motivational", "Optimism", "Success", "Love", "Happiness",
				"Inspiration", "Leadership"), names.subList(0, 8));
		assertEquals(1, db.getRateCount());

		String location = db.getImageLocation(0);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "HappyMorning/HappyMorning0").getPath(), location);
		// Decrypting with SimpleCrypto's raw key must yield the JPEG start marker 0xFF 0xD8, which
		// fails if the file was written unencrypted or under another key.
		byte[] jpeg = SimpleCrypto.decrypt(SimpleCrypto.getRawKey(), Files.readAllBytes(new File(location).toPath()));
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		assertNotNull(((ExpandableListView) activity.findViewById(R.id.expandableListView)).getExpandableListAdapter());
		assertTrue(((Button) activity.findViewById(R.id.add_more)).isShown());
	}
}
