/*
 * Starts ActivityTrackingManager as a service, with a mobile network, and follows its
 * EnergyManager's state machine from monitoring, to requesting tracking, to tracking, and back to
 * monitoring. Wi-Fi scan results and GPS locations come from Host. Host.pass moves time one second
 * at a time on the main looper and on the energy manager's worker looper, so handlers on both
 * threads run in step. At the end the test checks the one automatic report: its distance and the
 * GPS logs linked to it.
 */
package me.dorrorix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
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
import me.dorrorix.tracking.energymanager.EnergyManager;
import me.dorrorix.tracking.energymanager.states.States;
import me.dorrorix.tracking.provider.ActivityContract;

/**
 * Automatic tracking, from Wi-Fi scans and GPS fixes to a report.
 */
@RunWith(RobolectricTestRunner.class)
public class AutomaticTrackingTest {

	/**
	 * Held as a field so tearDown can destroy the service after the test.
	 */
	private ServiceController<ActivityTrackingManager> atm;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// The clock starts at noon UTC on DAY0.
		Host.startClockAt(Duration.ofHours(12).toMillis());
		// A mobile network, with no Wi-Fi network registered.
		Host.network(ConnectivityManager.TYPE_MOBILE);
	}

	@After
	public void tearDown() throws Exception {
		atm.destroy();
		Host.reset();
	}

	@Test
	public void scansOfANewPlaceStartTrackingAndFixesBecomeAReport() throws Exception {
		// The access points seen at the starting place.
		Host.accessPoints("00:00:00:00:00:01", "00:00:00:00:00:02", "00:00:00:00:00:03");
		// as MainActivity.onCreate starts it
		atm = Robolectric.buildService(ActivityTrackingManager.class,
				new Intent(Host.app(), ActivityTrackingManager.class)).create().startCommand(0, 1);
		// mBoundService is the energy manager the tracking manager binds to; its state machine is
		// what the asserts read.
		EnergyManager energyManager = atm.get().mBoundService;
		// Waits up to about 10 s (1000 × 10 ms) for the manager to run before taking its looper.
		Looper worker = Host.worker(energyManager);
		// Five seconds of scans at the same place leave the manager monitoring.
		Host.pass(Duration.ofSeconds(5), worker);
		assertEquals(States.MONITORING, energyManager.mStateMachine.getState().getID());

		// on the move: the next scans find other access points
		Host.accessPoints("00:00:00:00:01:01", "00:00:00:00:01:02", "00:00:00:00:01:03");
		// Seventy seconds of scans that find only new access points lead to a tracking request.
		Host.pass(Duration.ofSeconds(70), worker);
		assertEquals(States.REQUEST_TRACKING, energyManager.mStateMachine.getState().getID());

		// Fourteen locations 20 m apart, one every 10 s, span 13 × 20 = 260 m from 0 to 260 m
		// north; the report's distance is checked against that figure.
		for (int i = 0; i < 14; i++) {
			Host.fix(i * 20);
			Host.pass(Duration.ofSeconds(10), worker);
		}
		assertEquals(States.TRACKING, energyManager.mStateMachine.getState().getID());

		// no fixes: not moving after 30 s, back to monitoring 90 s later
		Host.pass(Duration.ofSeconds(125), worker);
		assertEquals(States.MONITORING, energyManager.mStateMachine.getState().getID());
		// A value of -1 would mean the preference was never written; the return to monitoring
		// stores 1.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(Host.app()).getInt("tracking_state", -1));

		Cursor report = Host.app().getContentResolver().query(ActivityContract.Reports.CONTENT_URI,
				new String[]{"_id", "distance"}, "tracked_manually = 0", null, null);
		assertEquals(1, report.getCount());
		report.moveToFirst();
		// 260 m with a tolerance of 40 m.
		assertEquals(260, report.getFloat(1), 40);
		Cursor logs = Host.app().getContentResolver().query(ActivityContract.GpsLogs.CONTENT_URI,
				null, "report_id = ?", new String[]{report.getString(0)}, null);
		// At least ten of the fourteen locations must be logged against the report.
		assertTrue(logs.getCount() >= 10);
		report.close();
		logs.close();
	}
}
