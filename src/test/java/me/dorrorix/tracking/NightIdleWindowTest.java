package me.dorrorix.tracking;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.dorrorix.tracking.activitytrackingmanager.NightIdleWatcher;
import me.dorrorix.util.TimeHelper;

/**
 * The edges of the night idle window: when it is night and when the next alarm is due.
 */
@RunWith(RobolectricTestRunner.class)
public class NightIdleWindowTest {

	private static final long HOUR = Duration.ofHours(1).toMillis();

	@After
	public void tearDown() throws Exception {
		Host.reset();
	}

	/** "N" for night or "D" for day at the given time of day, with the hours from today's midnight of the next wake-up. */
	private String at(long timeOfDay, long begin, long end) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
		prefs.edit().putBoolean("night_idle_enabled", true).putLong("night_idle_begin", begin).putLong("night_idle_end", end).commit();
		Host.startClockAt(timeOfDay);
		NightIdleWatcher.WakeUpInfo info = new NightIdleWatcher(null, prefs, null).calculateNextWakeUpTime();
		long midnight = TimeHelper.beginningOfDay(TimeHelper.currentTimeMillis());
		// At 23:00 with a 23–6 window, the wake-up is 6:00 the next day, 30 hours after today's
		// midnight, so the result is "N30.0".
		return (info.isWakeUp ? "N" : "D") + (double) (info.time - midnight) / HOUR;
	}

	@Test
	public void windowOverMidnight() {
		// One millisecond before the begin is still day, and the next alarm is the begin itself.
		assertEquals("D23.0", at(23 * HOUR - 1, 23 * HOUR, 6 * HOUR));
		assertEquals("N30.0", at(23 * HOUR, 23 * HOUR, 6 * HOUR));
		assertEquals("N6.0", at(0, 23 * HOUR, 6 * HOUR));
		assertEquals("N6.0", at(6 * HOUR - 1, 23 * HOUR, 6 * HOUR));
		// The begin counts as night but the end counts as day again.
		assertEquals("D23.0", at(6 * HOUR, 23 * HOUR, 6 * HOUR));
	}

	@Test
	public void windowWithinOneDay() {
		assertEquals("D1.0", at(HOUR - 1, HOUR, 5 * HOUR));
		assertEquals("N5.0", at(HOUR, HOUR, 5 * HOUR));
		// At the end of a window within one day, the next alarm is tomorrow's begin: 24 + 1 = 25
		// hours.
		assertEquals("D25.0", at(5 * HOUR, HOUR, 5 * HOUR));
	}
}
