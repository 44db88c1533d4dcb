/*
 * Runs RecommendationService as its daily repeating alarm would, on Host's clock, which starts at
 * 22:00 UTC on DAY0. runDailyAlarm fires the next scheduled alarm, takes the service intent that
 * Robolectric recorded, and runs that service through create and destroy. The test runs the
 * service twice. After the first run it expects a week of recommendations scored 90. Before the
 * second run it rewrites the week's daily summaries and advances seven days; afterwards it expects
 * the active plan at level 6, seven recommendations scored 105 in the next week, and no wake lock
 * still held.
 */
package me.dorrorix.recommendation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.PowerManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import me.dorrorix.provider.models.DailySummary;
import me.dorrorix.provider.models.Recommendation;
import me.dorrorix.provider.models.RecommendationPlanJoinActivityLevel;
import me.dorrorix.tracking.Host;
import me.dorrorix.util.TimeHelper;

/**
 * The daily recommendation, as the alarm MainActivity sets starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationServiceTest {

	/**
	 * 24 × 3600 × 1000 ms.
	 */
	private static final long DAY = 86400000L;
	/**
	 * The first week of recommendations is counted from this midnight.
	 */
	private static final long MIDNIGHT = Host.DAY0;

	/**
	 * Robolectric's application for this test; its content resolver and system services are the
	 * ones the service uses.
	 */
	private final Application app = Host.app();

	@Before
	public void setUp() throws Exception {
		// Reset must come first, because it drops the time source that startClockAt installs next.
		Host.reset();
		// Starting at 22:00 keeps the first alarm run on DAY0.
		Host.startClockAt(Duration.ofHours(22).toMillis());
	}

	@After
	public void tearDown() throws Exception {
		// Restores the system clock and time zone so later tests start clean.
		Host.reset();
	}

	private void runDailyAlarm() {
		// Firing the alarm sends its PendingIntent, which Robolectric only records as a started
		// service; the service is built from that intent below.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent started = shadowOf(app).getNextStartedService();
		// No onStartCommand is delivered, so the assertions rely on what onCreate and onDestroy
		// do.
		Robolectric.buildService(RecommendationService.class, started).create().destroy();
	}

	@Test
	public void weekOverThePlanRaisesTheLevelOfTheNextWeek() {
		// as MainActivity.onCreate schedules it
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC, TimeHelper.currentTimeMillis(),
				AlarmManager.INTERVAL_DAY, PendingIntent.getService(app, 0, new Intent(app, RecommendationService.class), 0));
		// The alarm set just above is due now, so this first run plans the week that starts at
		// MIDNIGHT.
		runDailyAlarm();
		assertEquals(7, recommendations(MIDNIGHT, 90));

		// the week's daily summaries: five days over the plan
		for (int day = 0; day < 7; day++) {
			// Days 0 to 4 get 120 points and days 5 and 6 get 80; each update matches the row
			// dated that day's midnight, e.g. day 3 is MIDNIGHT + 259200000.
			ContentValues points = new ContentValues();
			points.put("points", day < 5 ? 120 : 80);
			app.getContentResolver().update(DailySummary.CONTENT_URI, points, "date = ?", new String[]{String.valueOf(MIDNIGHT + day * DAY)});
		}
		// Idling the main looper for seven days advances SystemClock, and Host's clock with it, so
		// the next run falls in the following week.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(7));
		runDailyAlarm();

		Cursor plan = RecommendationPlanJoinActivityLevel.getActivePlan(app.getContentResolver());
		// The week over plan is expected to move the active plan to level 6.
		assertEquals(6, plan.getInt(plan.getColumnIndex("level")));
		plan.close();
		// The following week, starting at MIDNIGHT + 7 days, gets seven recommendations at the new
		// score of 105.
		assertEquals(7, recommendations(MIDNIGHT + 7 * DAY, 105));
		// The service must have released its wake lock by the time destroy returns.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** Recommendations of the given score in the week from the given day. */
	private int recommendations(long from, int score) {
		// The range is half-open: a row at exactly from + 7 days belongs to the next week.
		Cursor cursor = app.getContentResolver().query(Recommendation.CONTENT_URI, new String[]{"date_start", "score"},
				"date_start >= ? AND date_start < ?", new String[]{String.valueOf(from), String.valueOf(from + 7 * DAY)}, null);
		int count = 0;
		while (cursor.moveToNext()) {
			// Rows with any other score are skipped, so the count covers only recommendations at
			// the given score.
			if (cursor.getInt(1) == score) count++;
		}
		cursor.close();
		return count;
	}
}
