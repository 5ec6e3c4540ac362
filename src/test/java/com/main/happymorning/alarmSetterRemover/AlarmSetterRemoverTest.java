/*
 * Checks AlarmSetterRemover's scheduling arithmetic: whether a weekday's alarm falls this week or
 * next, and each day's next occurrence under Sunday-first and Monday-first locales. It also checks
 * the pick of the earliest set day and what one ring leaves as the upcoming time. The older
 * com.main.happymorning.AlarmSetterRemover is reached through its non-public constructor, so both
 * classes are held to the same next-occurrence rule.
 */
package com.main.happymorning.alarmSetterRemover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.main.happymorning.AppTestBase;
import com.main.happymorning.MyActivity;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.function.BiFunction;

/** The next-occurrence arithmetic the alarms are scheduled by. */
public class AlarmSetterRemoverTest extends AppTestBase {

	/**
	 * Sunday comes first, so index i plus 1 equals Calendar.DAY_OF_WEEK for that day.
	 */
	private static final String[] DAYS = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

	@Test
	public void todayCountsOnlyBeforeTheAlarmMinuteAndEarlierWeekdaysGoToNextWeek() {
		AlarmSetterRemover setter = new AlarmSetterRemover(app);
		Calendar wednesday10am = Calendar.getInstance();
		wednesday10am.set(2026, Calendar.DECEMBER, 16, 10, 0, 0);

		// True means next week: on a Wednesday at 10:00, a Wednesday alarm at 9:59 or 10:00 has
		// passed, while one at 10:01 is still today; Sunday and Tuesday are behind, Thursday is
		// ahead.
		assertTrue(setter.checkTodayOrNextWeekDay(9, 59, "WED", wednesday10am));
		assertTrue(setter.checkTodayOrNextWeekDay(10, 0, "WED", wednesday10am));
		assertFalse(setter.checkTodayOrNextWeekDay(10, 1, "WED", wednesday10am));
		assertTrue(setter.checkTodayOrNextWeekDay(23, 0, "SUN", wednesday10am));
		assertTrue(setter.checkTodayOrNextWeekDay(23, 0, "TUE", wednesday10am));
		assertFalse(setter.checkTodayOrNextWeekDay(0, 0, "THU", wednesday10am));
	}

	@Test
	public void eachDaysTimeIsItsNextOccurrenceWithinAWeekWhicheverDayTheWeekStartsOn() throws Exception {
		Constructor<com.main.happymorning.AlarmSetterRemover> older =
				com.main.happymorning.AlarmSetterRemover.class.getDeclaredConstructor(Context.class);
		older.setAccessible(true);
		com.main.happymorning.AlarmSetterRemover olderSetter = older.newInstance(app);
		AlarmSetterRemover setter = new AlarmSetterRemover(app);
		// US weeks start on Sunday and UK weeks on Monday, so no result may depend on the first
		// day of the week.
		for (Locale locale : new Locale[] {Locale.US, Locale.UK}) {
			Locale.setDefault(locale);
			assertNextOccurrences(setter::getTimeOfDay);
			assertNextOccurrences(olderSetter::getTimeOfDay);
		}
	}

	private void assertNextOccurrences(BiFunction<Long, String, Long> timeOfDay) {
		// Starts from today at 6:30; each result must land on its weekday at 6:30, after now and
		// no more than seven days (604,800,000 ms) ahead.
		Calendar alarm = Calendar.getInstance();
		alarm.set(Calendar.HOUR_OF_DAY, 6);
		alarm.set(Calendar.MINUTE, 30);
		long now = System.currentTimeMillis();
		for (int i = 0; i < DAYS.length; i++) {
			Calendar next = Calendar.getInstance();
			next.setTimeInMillis(timeOfDay.apply(alarm.getTimeInMillis(), DAYS[i]));
			assertEquals(i + 1, next.get(Calendar.DAY_OF_WEEK));
			assertEquals(6, next.get(Calendar.HOUR_OF_DAY));
			assertEquals(30, next.get(Calendar.MINUTE));
			assertTrue(next.getTimeInMillis() > now);
			assertTrue(next.getTimeInMillis() <= now + 7 * 24 * 3600 * 1000L);
		}
	}

	@Test
	public void theUpcomingAlarmIsTheEarliestDayThatIsSet() {
		AlarmSetterRemover setter = new AlarmSetterRemover(app);
		// Zero marks an unset day; the smallest nonzero time, 300 at index 2, wins, and all zeros
		// give "0".
		HashMap<String, String> upcoming = setter.getUpcomingAlarm(new long[] {0, 500, 300, 0, 900, 0, 0});
		assertEquals("300", upcoming.get("TIME"));
		assertEquals("2", upcoming.get("DAY"));
		assertEquals("0", setter.getUpcomingAlarm(new long[7]).get("TIME"));
	}

	@Test
	public void afterItRingsANonRepeatingAlarmHasNoUpcomingTimeAndARepeatingOneHasTheNextDay() {
		AlarmSetterRemover setter = new AlarmSetterRemover(app);
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		// The alarm is stored in seconds, while the upcoming time comes back in milliseconds.
		db.add_Alarm(Long.toString(now.getTimeInMillis() / 1000), MyActivity.start_day());
		String id = db.get_LastAlarmId();

		// A result of 1 means a next ring was stored, one day after this one.
		assertEquals(1, setter.getUpcomingFromCurrent(id, now.getTimeInMillis()));
		now.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(Long.toString(now.getTimeInMillis()), upcoming());

		// With Repeat turned off, ringing again at the same time returns 0 and clears the upcoming
		// time to "0".
		db.setChecked(id, "Repeat", "0", MyActivity.start_day());
		now.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(0, setter.getUpcomingFromCurrent(id, now.getTimeInMillis()));
		assertEquals("0", upcoming());
	}

	private String upcoming() {
		android.database.Cursor cursor = db.getUpcomingAlarm();
		cursor.moveToFirst();
		return cursor.getString(0);
	}
}
