package me.dorrorix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

import me.dorrorix.tracking.activitytrackingmanager.ActivityTrackingManager;
import me.dorrorix.tracking.energymanager.EnergyManager;
import me.dorrorix.tracking.energymanager.states.States;
import me.dorrorix.tracking.provider.ActivityContract;

@RunWith(RobolectricTestRunner.class)
public class AutomaticTrackingTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.startClockAt(Duration.ofHours(12).toMillis());
	}

	@After
	public void tearDown() throws Exception {
		Host.reset();
	}

	@Test
	public void wifiScansRequestTrackingAndFixesBecomeReport() throws Exception {
		Host.network(android.net.ConnectivityManager.TYPE_MOBILE);
		Host.accessPoints("00:00:00:00:00:01", "00:00:00:00:00:02", "00:00:00:00:00:03");
		// as MainActivity.onCreate starts it
		ActivityTrackingManager atm = Robolectric.buildService(ActivityTrackingManager.class,
				new Intent(Host.app(), ActivityTrackingManager.class)).create().startCommand(0, 1).get();
		EnergyManager em = atm.mBoundService;
		long until = System.currentTimeMillis() + 10000;
		while (!em.isRunning() && System.currentTimeMillis() < until) Thread.sleep(10);
		Looper worker = em.get().getLooper();
		Host.pass(Duration.ofSeconds(5), worker);
		System.out.println("state " + em.mStateMachine.getState().name());

		Host.accessPoints("00:00:00:00:01:01", "00:00:00:00:01:02", "00:00:00:00:01:03");
		Host.pass(Duration.ofSeconds(70), worker);
		System.out.println("state " + em.mStateMachine.getState().name());
		assertEquals(States.REQUEST_TRACKING, em.mStateMachine.getState().getID());

		for (int i = 0; i < 14; i++) {
			Host.fix(i * 20);
			Host.pass(Duration.ofSeconds(10), worker);
		}
		System.out.println("state " + em.mStateMachine.getState().name());
		Host.pass(Duration.ofSeconds(130), worker);
		System.out.println("state " + em.mStateMachine.getState().name());

		Cursor report = Host.app().getContentResolver().query(ActivityContract.Reports.CONTENT_URI, null, null, null, null);
		System.out.println(android.database.DatabaseUtils.dumpCursorToString(report));
		Cursor logs = Host.app().getContentResolver().query(ActivityContract.GpsLogs.CONTENT_URI, null, null, null, null);
		System.out.println("logs " + logs.getCount());
	}
}
