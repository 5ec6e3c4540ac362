/*
 * Opens each secondary screen under Robolectric and checks how it is left. Every way back to the
 * alarm list must start MyActivity and finish the current screen, which assertReturnedToAlarmList
 * checks through the screen's shadow. The category test also checks that taps are stored through
 * the database and that leaving broadcasts HAPPY_PROCESS_ONE; the recorded broadcasts are cleared
 * before each exit, so only that exit's broadcasts are seen.
 */
package com.main.happymorning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.main.happymorning.aboutFeedback.AboutUs;
import com.main.happymorning.aboutFeedback.FeedBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The menu, the category screen, About us, and leaving the app. */
public class ScreensTest extends AppTestBase {

	@Test
	public void eachMenuItemOpensItsScreenInPlaceOfTheAlarmList() {
		int[] items = {R.id.action_category, R.id.action_aboutus, R.id.action_feedback};
		Class<?>[] screens = {SelectCategory.class, AboutUs.class, FeedBack.class};
		for (int i = 0; i < items.length; i++) {
			// A fresh launch for each item, since the previous activity is left finishing.
			MyActivity activity = launch();
			Menu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			assertTrue(activity.onOptionsItemSelected(menu.findItem(items[i])));
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void categoryScreenListsFlipsAndReturnsThroughDoneOrBack() {
		launch();
		// Category 2 is deselected before the screen opens, so the first two rows start in
		// opposite states.
		db.setRadioButtonValue("2", 0);
		SelectCategory screen = Robolectric.buildActivity(SelectCategory.class).setup().get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		settle();

		RadioButton first = (RadioButton) list.getChildAt(0).findViewById(R.id.categoryname);
		RadioButton second = (RadioButton) list.getChildAt(1).findViewById(R.id.categoryname);
		assertEquals("Peace", first.getText().toString());
		assertTrue(first.isChecked());
		assertFalse(second.isChecked());
		// Row backgrounds alternate: row 0 takes even_row_color and row 1 textColor.
		assertEquals(app.getResources().getColor(R.color.even_row_color), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
		assertEquals(app.getResources().getColor(R.color.textColor), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

		// Each click flips its own category in the database: 1 becomes 0 and 0 becomes 1.
		first.performClick();
		second.performClick();
		assertEquals(0, db.getRadioButtonValue("1"));
		assertEquals(1, db.getRadioButtonValue("2"));
		assertFalse(first.isChecked());
		assertTrue(second.isChecked());

		shadowOf(app).clearBroadcastIntents();
		((ViewGroup) list.getParent()).getChildAt(1).performClick();
		assertReturnedToAlarmList(screen);
		assertTrue(sentActions().contains("HAPPY_PROCESS_ONE"));

		shadowOf(app).clearBroadcastIntents();
		SelectCategory again = Robolectric.buildActivity(SelectCategory.class).setup().get();
		// The Back key takes the same way out as Done.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertReturnedToAlarmList(again);
		assertTrue(sentActions().contains("HAPPY_PROCESS_ONE"));
	}

	@Test
	public void aTappedCategoryShowsItsNewStateWhenItsRowIsBoundAgain() {
		registeredWithCategories();
		ListView parent = new ListView(app);
		// Both category adapter classes are held to the same rule; the second reads its cursor
		// from a separate handler instance.
		CursorAdapter[] adapters = {new com.main.happymorning.adapters.CategoryListAdapter(app, db.get_Category()),
				new CategoryListAdapter(app, new DatabaseHandler(app).get_Category())};
		for (CursorAdapter adapter : adapters) {
			boolean checked = firstRow(adapter, parent).isChecked();
			firstRow(adapter, parent).performClick();
			// The row is built again after the click, so only state kept outside the clicked view
			// can make it differ.
			assertEquals(!checked, firstRow(adapter, parent).isChecked());
		}
	}

	private RadioButton firstRow(CursorAdapter adapter, ViewGroup parent) {
		return (RadioButton) adapter.getView(0, null, parent).findViewById(R.id.categoryname);
	}

	@Test
	public void aboutUsShowsItsTextAndBackFromAboutOrFeedbackReturnsToTheAlarmList() {
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		// The about text is the first child of the content view.
		TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(text.isShown());
		assertEquals(app.getString(R.string.about_text), text.getText().toString());
		about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertReturnedToAlarmList(about);

		FeedBack feedback = Robolectric.buildActivity(FeedBack.class).setup().get();
		feedback.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertReturnedToAlarmList(feedback);
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() {
		MyActivity activity = launch();
		// The first Back only shows a toast; the second, sent straight after, finishes the
		// activity.
		activity.onBackPressed();
		assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	private void assertReturnedToAlarmList(Activity screen) {
		// Taking the next started intent removes it from the shadow's queue, so each call checks a
		// different start.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
