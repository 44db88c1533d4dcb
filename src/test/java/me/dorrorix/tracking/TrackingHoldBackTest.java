/*
 * Drives ActivityTrackingManager as a Robolectric service through the shared Host helper, which
 * sets the clock and network type and records running services and the worker. The tests check
 * when the manager unbinds from its worker or stops itself, and which tracking_state it stores.
 * Low battery and GPS off unbind it, the night window and a connected Wi-Fi stop it. Mobile data
 * after Wi-Fi, the night alarm and boot start it again. Host is reset before and after each test,
 * and setUp selects mobile data so Wi-Fi holds nothing back at the start.
 */
package me.dorrorix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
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
import org.robolectric.shadows.ShadowAlarmManager;

import me.dorrorix.tracking.activitytrackingmanager.ActivityTrackingManager;
import me.dorrorix.util.TimeHelper;

/**
 * Tracking held back by the battery, GPS, the night and a connected Wi-Fi, and started again.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingHoldBackTest {

	/**
	 * The service last started, destroyed in tearDown unless a test has already destroyed it and
	 * set this to null.
	 */
	private ServiceController<ActivityTrackingManager> atm;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.network(ConnectivityManager.TYPE_MOBILE);
	}

	@After
	public void tearDown() throws Exception {
		if (atm != null) atm.destroy();
		Host.reset();
	}

	private ActivityTrackingManager startTracking() throws Exception {
		// Creates the service and delivers one start command with flags 0 and start id 1.
		atm = Robolectric.buildService(ActivityTrackingManager.class, new Intent(Host.app(), ActivityTrackingManager.class)).create().startCommand(0, 1);
		// The worker is handed to Host only when the manager has bound it.
		if (atm.get().mIsBound) Host.worker(atm.get().mBoundService);
		return atm.get();
	}

	@Test
	public void lowBatteryAndGpsOffHoldTrackingBack() throws Exception {
		Host.startClockAt(Duration.ofHours(12).toMillis());
		ActivityTrackingManager service = startTracking();
		assertTrue(service.mIsBound);

		// A battery level of 15 of 100 unbinds the worker, while 60 of 100 binds it again.
		Host.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15).putExtra("scale", 100));
		// Runs the main looper so the battery receiver handles the sticky broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.mIsBound);
		Host.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 60).putExtra("scale", 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.mIsBound);
		Host.worker(service.mBoundService);

		// Turning the GPS provider off unbinds the worker and stores tracking_state 7.
		shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.mIsBound);
		assertEquals(7, PreferenceManager.getDefaultSharedPreferences(Host.app()).getInt("tracking_state", -1));
	}

	@Test
	public void nightWindowStopsTrackingUntilItsEnd() throws Exception {
		Host.startClockAt(Duration.ofHours(22).toMillis());
		ActivityTrackingManager service = startTracking();
		Host.running(ActivityTrackingManager.class);
		assertTrue(service.mIsBound);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm nightStart = alarms.peekNextScheduledAlarm();
		// Starting at 22:00, the night-start alarm is due one hour later, at 23:00.
		assertEquals(TimeHelper.currentTimeMillis() + Duration.ofHours(1).toMillis(), nightStart.triggerAtTime);
		// Moves the clock to the alarm time before firing, so the service sees the night.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		alarms.fireAlarm(nightStart);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(6, PreferenceManager.getDefaultSharedPreferences(Host.app()).getInt("tracking_state", -1));
		// The service stops itself, stores state 6 and queues no restart.
		assertNull(shadowOf(Host.app()).getNextStartedService());
		atm.destroy();
		Host.running();

		ShadowAlarmManager.ScheduledAlarm nightEnd = alarms.peekNextScheduledAlarm();
		// The night-end alarm is due seven hours after 23:00, at 06:00.
		assertEquals(TimeHelper.currentTimeMillis() + Duration.ofHours(7).toMillis(), nightEnd.triggerAtTime);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(7));
		alarms.fireAlarm(nightEnd);
		Intent started = shadowOf(Host.app()).getNextStartedService();
		assertEquals(ActivityTrackingManager.class.getName(), started.getComponent().getClassName());
		// Starts the manager from the intent the alarm sent and checks that it binds the worker
		// again.
		atm = Robolectric.buildService(ActivityTrackingManager.class, started).create().startCommand(0, 1);
		assertTrue(atm.get().mIsBound);
		Host.worker(atm.get().mBoundService);
	}

	@Test
	public void nightAlarmStartsTrackingThatIsNotRunning() {
		Host.startClockAt(Duration.ofHours(23).toMillis());
		// the night alarm NightIdleWatcher set before tracking was stopped
		Host.app().sendBroadcast(new Intent("me.dorrorix.tracking.NIGHT_ALARM"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(Host.app()).getNextStartedService();
		assertEquals(ActivityTrackingManager.class.getName(), started.getComponent().getClassName());
	}

	/** Wi-Fi connects and three minutes pass; gives the service stopped meanwhile, or null. */
	private static Intent wifiConnects(ActivityTrackingManager service) {
		Host.network(ConnectivityManager.TYPE_WIFI);
		Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Needs a bound worker, since time is passed on the worker's looper as well as the main
		// one.
		Host.pass(Duration.ofMinutes(3), service.mBoundService.get().getLooper());
		return shadowOf(Host.app()).getNextStoppedService();
	}

	@Test
	public void connectedWifiStopsTrackingUntilItDisconnects() throws Exception {
		Host.startClockAt(Duration.ofHours(12).toMillis());
		ActivityTrackingManager service = startTracking();
		Host.running(ActivityTrackingManager.class);

		Intent stopped = wifiConnects(service);
		assertEquals(ActivityTrackingManager.class.getName(), stopped.getComponent().getClassName());
		// Connected Wi-Fi stores tracking_state 5 and stops the service.
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(Host.app()).getInt("tracking_state", -1));
		atm.destroy();
		// Already destroyed, so tearDown must not destroy it again.
		atm = null;
		Host.running();

		// Losing Wi-Fi to mobile data must start the manager again.
		Host.network(ConnectivityManager.TYPE_MOBILE);
		Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(Host.app()).getNextStartedService();
		assertEquals(ActivityTrackingManager.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void withTheNightIdleOffConnectedWifiStopsTrackingAtNight() throws Exception {
		// Night idle is turned off, with a 23:00 to 06:00 window. The clock at 23:30 lies inside
		// that window, yet connected Wi-Fi must still stop tracking.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("night_idle_enabled", false)
				.putLong("night_idle_begin", Duration.ofHours(23).toMillis()).putLong("night_idle_end", Duration.ofHours(6).toMillis()).commit();
		Host.startClockAt(Duration.ofMinutes(23 * 60 + 30).toMillis());
		ActivityTrackingManager service = startTracking();
		Host.running(ActivityTrackingManager.class);

		Intent stopped = wifiConnects(service);
		assertEquals(ActivityTrackingManager.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void bootStartsTracking() {
		// The boot broadcast alone must start the manager.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(Host.app()).getNextStartedService();
		assertEquals(ActivityTrackingManager.class.getName(), started.getComponent().getClassName());
	}
}
