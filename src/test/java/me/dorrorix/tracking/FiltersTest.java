/*
 * Builds short synthetic GPS tracks and checks the flags three location filters set on them:
 * Kalman smoothing, low signal on back-and-forth movement, and in-vehicle on fast movement. fix
 * appends a location to the track. filter constructs a filter class by reflection over that same
 * list and the default preferences. apply hands the filter every index and then runs it. JUnit
 * makes a new instance per test, so each test starts with an empty track.
 */
package me.dorrorix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.dorrorix.tracking.filters.Filter;
import me.dorrorix.tracking.filters.InVehicleFilter;
import me.dorrorix.tracking.filters.KalmanFilter;
import me.dorrorix.tracking.filters.LowSignalFilter;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.trackingmanager.locationprocessor.LocationProcessingData;
import me.dorrorix.util.ActivityLocationFlagsHelper.LocationFlags;

/**
 * The rules of the location filters that the tracking pipeline runs, one track each.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

	/**
	 * The list each filter is constructed over; fix also reads its size to timestamp new entries.
	 */
	private final ArrayList<LocationProcessingData> track = new ArrayList<>();

	/** A fix so many metres north and east of a point at 48 N 17 E, a second apart from the last. */
	private void fix(double north, double east, float speed) {
		// 111,200 m per degree of latitude; longitude is scaled by cos 48° ≈ 0.669, so 8 m east is
		// about 0.000108°.
		Location l = new Location("gps");
		l.setLatitude(48 + north / 111_200);
		l.setLongitude(17 + east / (111_200 * Math.cos(Math.toRadians(48))));
		// Timestamps are one second per index, starting at 0.
		l.setTime(track.size() * 1000L);
		l.setAccuracy(5);
		l.setSpeed(speed);
		track.add(new LocationProcessingData(new ActivityLocation(l)));
	}

	private void apply(Filter filter) {
		for (int i = 0; i < track.size(); i++) {
			filter.addLocationIndex(i);
		}
		filter.apply();
	}

	/**
	 * Each filter must declare a public constructor with exactly this signature; otherwise
	 * getConstructor throws NoSuchMethodException.
	 */
	private Filter filter(Class<? extends Filter> type) throws Exception {
		return type.getConstructor(ArrayList.class, android.content.SharedPreferences.class, int.class, int.class)
				.newInstance(track, PreferenceManager.getDefaultSharedPreferences(Host.app()), 1, 1);
	}

	@Test
	public void kalmanStepPullsAStrayFixTowardsTheTrack() throws Exception {
		// Five locations 2 m apart heading north; the one at index 2 is pushed 8 m east.
		for (int i = 0; i < 5; i++) {
			fix(i * 2, i == 2 ? 8 : 0, 2);
		}
		apply(filter(KalmanFilter.class));

		ActivityLocation stray = track.get(2).getProcessedLocation();
		assertTrue(stray.hasFlag(LocationFlags.KALMAN));
		// Converts back to metres east with the inverse of fix's formula; a value strictly between
		// 0 and 8 means the location moved towards the track but not onto it.
		double east = (stray.getLongitude() - 17) * 111_200 * Math.cos(Math.toRadians(48));
		assertTrue("east " + east, east > 0 && east < 8);
	}

	@Test
	public void reversalsFlagLowSignalAtTheSecond() throws Exception {
		for (int i = 0; i < 5; i++) {
			// i % 2 × 20 gives positions of 0, 20, 0, 20 and 0 m north, so every step reverses
			// direction.
			fix(i % 2 * 20, 0, 1);
		}
		apply(filter(LowSignalFilter.class));
		// The first reversal (index 2) is not flagged; the second (index 3) is.
		assertFalse(track.get(2).isLowSignal());
		assertTrue(track.get(3).isLowSignal());
	}

	@Test
	public void vehicleIsMarkedFromTheFirstFastFix() throws Exception {
		// Positions are 0, 6, 12, 18 and 24 m north, and index 2 is the first with a speed of 6.
		float[] speeds = {1, 1, 6, 6, 6};
		for (float speed : speeds) {
			fix(track.size() * 6, 0, speed);
		}
		apply(filter(InVehicleFilter.class));
		// Index 1, still at speed 1, must not be marked.
		assertFalse(track.get(1).isInVehicle());
		assertTrue(track.get(2).isInVehicle());
		assertTrue(track.get(4).isInVehicle());
	}
}
