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
import android.os.SystemClock;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import me.dorrorix.provider.models.DailySummary;
import me.dorrorix.provider.models.Recommendation;
import me.dorrorix.provider.models.RecommendationPlanJoinActivityLevel;
import me.dorrorix.util.TimeHelper;

@RunWith(RobolectricTestRunner.class)
public class RecommendationServiceTest {

	private static final long DAY = 86400000L;
	private static final long MIDNIGHT = 1_699_920_000_000L;

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		long start = MIDNIGHT + Duration.ofHours(22).toMillis() - SystemClock.elapsedRealtime();
		TimeHelper.setTimeSource(() -> start + SystemClock.elapsedRealtime());
	}

	@After
	public void tearDown() {
		TimeHelper.setTimeSource(null);
	}

	private void runDailyAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(RecommendationService.class, started).create().destroy();
	}

	@Test
	public void weekAfterOverachievingRaisesLevelAndRecommendsNextWeek() {
		// as MainActivity.onCreate schedules it
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC, TimeHelper.currentTimeMillis(),
				AlarmManager.INTERVAL_DAY, PendingIntent.getService(app, 0, new Intent(app, RecommendationService.class), 0));
		runDailyAlarm();
		assertEquals(7, recommendations(MIDNIGHT, 90));

		// the week's daily summaries: five days over the plan
		for (int day = 0; day < 7; day++) {
			ContentValues points = new ContentValues();
			points.put("points", day < 5 ? 120 : 80);
			app.getContentResolver().update(DailySummary.CONTENT_URI, points, "date = ?", new String[]{String.valueOf(MIDNIGHT + day * DAY)});
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(7));
		runDailyAlarm();

		Cursor plan = RecommendationPlanJoinActivityLevel.getActivePlan(app.getContentResolver());
		assertEquals(6, plan.getInt(plan.getColumnIndex("level")));
		plan.close();
		assertEquals(7, recommendations(MIDNIGHT + 7 * DAY, -1));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** Recommendations of the week from the given day, of the given score (-1: any). */
	private int recommendations(long from, int score) {
		Cursor cursor = app.getContentResolver().query(Recommendation.CONTENT_URI, new String[]{"date_start", "score"},
				"date_start >= ? AND date_start < ?", new String[]{String.valueOf(from), String.valueOf(from + 7 * DAY)}, null);
		int count = 0;
		while (cursor.moveToNext()) {
			System.out.println(cursor.getLong(0) + " " + cursor.getInt(1));
			if (score == -1 || cursor.getInt(1) == score) count++;
		}
		cursor.close();
		return count;
	}
}
