package me.dorrorix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.util.TimeHelper;

@RunWith(RobolectricTestRunner.class)
public class ManualTrackingServiceTest {

	private static final long START = 1_700_000_000_000L;

	@Before
	public void setUp() {
		TimeHelper.setTimeSource(() -> START + SystemClock.elapsedRealtime());
	}

	@After
	public void tearDown() {
		TimeHelper.setTimeSource(null);
	}

	@Test
	public void recordsReportOfChosenTypeUntilStopped() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// HomeActivity's Start button stores the chosen type, then starts the service
		prefs.edit().putInt("default_activity_type_manual_tracking", 3).commit();
		Intent intent = new Intent(app, ManualTrackingService.class);
		ServiceController<ManualTrackingService> service = Robolectric.buildService(ManualTrackingService.class, intent).create().startCommand(0, 1);
		assertTrue(prefs.getBoolean("manual_tracking_enabled", false));

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (int i = 0; i < 14; i++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(48.0 + i * 0.0002);
			l.setLongitude(17.0);
			l.setAccuracy(5);
			l.setSpeed(2);
			l.setTime(TimeHelper.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		assertTrue(prefs.getBoolean("manual_tracking_enabled", false));

		service.destroy();

		assertFalse(prefs.getBoolean("manual_tracking_enabled", true));
		Cursor report = app.getContentResolver().query(ActivityContract.Reports.CONTENT_URI, null, "tracked_manually = 1", null, null);
		assertEquals(1, report.getCount());
		report.moveToFirst();
		assertEquals(3, report.getInt(report.getColumnIndex("activity_type_id")));
		assertEquals(1, report.getInt(report.getColumnIndex("tracked_manually")));
		System.out.println("start " + report.getLong(report.getColumnIndex("date_start")) + " end " + report.getLong(report.getColumnIndex("date_end")) + " dist " + report.getFloat(report.getColumnIndex("distance")));
		Cursor logs = app.getContentResolver().query(ActivityContract.GpsLogs.CONTENT_URI, null, "report_id = ?", new String[]{report.getString(report.getColumnIndex("_id"))}, null);
		System.out.println("logs " + logs.getCount());
	}
}
