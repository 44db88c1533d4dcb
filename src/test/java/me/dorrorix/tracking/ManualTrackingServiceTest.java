/*
 * Runs ManualTrackingService with activity type 3 stored in preferences, on a clock that starts at
 * 09:00 UTC on DAY0. The test feeds fourteen GPS locations 10 s apart and then destroys the
 * service. Starting the service must stop ActivityTrackingManager, and destroying it must start
 * that manager again. It also checks the manual_tracking_enabled flag, and that exactly one manual
 * report was written, with its type, times, distance and GPS logs.
 */
package me.dorrorix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import me.dorrorix.tracking.activitytrackingmanager.ActivityTrackingManager;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.util.TimeHelper;

/**
 * Manual tracking from Home, from start to stop.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualTrackingServiceTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// 09:00 UTC on DAY0.
		Host.startClockAt(Duration.ofHours(9).toMillis());
	}

	@After
	public void tearDown() throws Exception {
		Host.reset();
	}

	@Test
	public void recordsAReportOfTheChosenTypeUntilStopped() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
		// as HomeActivity's Start button stores the type and startManualTracking starts the service
		prefs.edit().putInt("default_activity_type_manual_tracking", 3).commit();
		// startCommand delivers the start, and with it the stop of ActivityTrackingManager checked
		// next.
		ServiceController<ManualTrackingService> service = Robolectric.buildService(ManualTrackingService.class,
				new Intent(Host.app(), ManualTrackingService.class)).create().startCommand(0, 1);
		// Robolectric records stopService calls, so the next stopped intent shows which service
		// was stopped.
		assertEquals(ActivityTrackingManager.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());

		// Fourteen locations 20 m apart; idleFor advances the clock 10 s after each one, 140 s in
		// all.
		for (int i = 0; i < 14; i++) {
			Host.fix(i * 20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		// The flag is set while the service runs.
		assertTrue(prefs.getBoolean("manual_tracking_enabled", false));

		// as stopManualTracking stops it
		service.destroy();
		// Destroying the service clears the flag and restarts automatic tracking.
		assertFalse(prefs.getBoolean("manual_tracking_enabled", true));
		assertEquals(ActivityTrackingManager.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

		Cursor report = Host.app().getContentResolver().query(ActivityContract.Reports.CONTENT_URI,
				new String[]{"_id", "activity_type_id", "date_start", "date_end", "distance"}, "tracked_manually = 1", null, null);
		assertEquals(1, report.getCount());
		report.moveToFirst();
		// The type comes from the preference set above.
		assertEquals(3, report.getInt(1));
		// The clock has not moved since destroy, so the end time equals now.
		assertEquals(TimeHelper.currentTimeMillis(), report.getLong(3));
		// 14 × 10 s = 140000 ms, with a tolerance of one second.
		assertEquals(140000, report.getLong(3) - report.getLong(2), 1000);
		// 13 steps of 20 m = 260 m, with a tolerance of 40 m.
		assertEquals(260, report.getFloat(4), 40);
		Cursor logs = Host.app().getContentResolver().query(ActivityContract.GpsLogs.CONTENT_URI,
				null, "report_id = ?", new String[]{report.getString(0)}, null);
		// At least ten of the fourteen locations must be logged against the report.
		assertTrue(logs.getCount() >= 10);
		report.close();
		logs.close();
	}
}
