/*
 * Tests EnergyManager's state rules directly rather than through a service. An anonymous subclass
 * replaces the EnergyManagerModule with one whose threaded handler is a SimpleHandler, so the
 * manager's posted work runs on the main looper that Host.pass advances. Wi-Fi watcher readings go
 * in through onWatcherStateChanged, and GPS failures through mGPSStatusObserver. Each test checks
 * the resulting state or the Wi-Fi tracker's reading timeout.
 */
package me.dorrorix.tracking;

import static org.junit.Assert.assertEquals;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.dorrorix.tracking.energymanager.EnergyManager;
import me.dorrorix.tracking.energymanager.EnergyManagerModule;
import me.dorrorix.tracking.energymanager.states.States;
import me.dorrorix.tracking.mixins.IThreadedHandler;
import me.dorrorix.tracking.mixins.SimpleHandler;

/**
 * The energy manager's state rules, on the main looper through the module's handler hook.
 */
@RunWith(RobolectricTestRunner.class)
public class EnergyManagerRulesTest {

	/**
	 * A new manager is built in setUp for each test.
	 */
	private EnergyManager energyManager;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.startClockAt(Duration.ofHours(12).toMillis());
		// The instance initializer runs after EnergyManager's constructor, so the module is
		// replaced before onCreate is called next.
		energyManager = new EnergyManager(Host.app()) {
			{
				mEnergyManagerModule = new EnergyManagerModule(Host.app()) {
					@Override
					public IThreadedHandler provideThreadedHandler() {
						return new SimpleHandler();
					}
				};
			}
		};
		// Called by hand because no service lifecycle drives this manager.
		energyManager.onCreate();
	}

	@After
	public void tearDown() throws Exception {
		// Stops the manager before the singletons are reset.
		energyManager.onDestroy();
		Host.reset();
	}

	private States state() {
		return energyManager.mStateMachine.getState().getID();
	}

	@Test
	public void monitoringReadingsSetTheScanInterval() {
		// Readings of 0, -5 and -10 each set a different scan interval: 15 s, 5 s and 60 s. A
		// reading of 5 requests tracking.
		assertEquals(States.MONITORING, state());
		energyManager.onWatcherStateChanged(0);
		assertEquals(15000, energyManager.mWifiLocationTracker.getReadingTimeout());
		energyManager.onWatcherStateChanged(-5);
		assertEquals(5000, energyManager.mWifiLocationTracker.getReadingTimeout());
		energyManager.onWatcherStateChanged(-10);
		assertEquals(60000, energyManager.mWifiLocationTracker.getReadingTimeout());
		energyManager.onWatcherStateChanged(5);
		assertEquals(States.REQUEST_TRACKING, state());
	}

	@Test
	public void thirdFallbackWithinTenMinutesObservesGpsUntilARealReading() {
		// Two rounds, at minutes 0 and 4: a reading requests tracking, the lack of a GPS lock
		// falls back to monitoring, and then four minutes pass.
		for (int i = 0; i < 2; i++) {
			energyManager.onWatcherStateChanged(-99);
			assertEquals(States.REQUEST_TRACKING, state());
			energyManager.mGPSStatusObserver.onCantReceiveGpsLock(false);
			assertEquals(States.MONITORING, state());
			Host.pass(Duration.ofMinutes(4));
		}
		// The third fallback comes at minute 8, which is within ten minutes of the first, so GPS
		// observing replaces monitoring.
		energyManager.onWatcherStateChanged(-100);
		energyManager.mGPSStatusObserver.onCantReceiveGpsLock(false);
		assertEquals(States.GPS_OBSERVING, state());

		// A reading of -10 ends GPS observing.
		energyManager.onWatcherStateChanged(-10);
		assertEquals(States.MONITORING, state());
	}

	@Test
	public void fallbacksOlderThanTenMinutesDoNotCount() {
		// Fallbacks come at minutes 0, 6 and 12; when the third arrives, the first is 12 minutes
		// old, so no three fall within ten minutes.
		for (int i = 0; i < 3; i++) {
			energyManager.onWatcherStateChanged(-99);
			energyManager.mGPSStatusObserver.onCantReceiveGpsLock(false);
			Host.pass(Duration.ofMinutes(6));
		}
		assertEquals(States.MONITORING, state());
	}
}
