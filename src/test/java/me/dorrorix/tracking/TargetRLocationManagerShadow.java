package me.dorrorix.tracking;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's part, not the app's: Android 15 still serves the GpsStatus calls to an app that
 * targets 30, as this one does, by feeding each listener from the GNSS status; Robolectric's shadow
 * refuses them at SDK 35 whatever the target. This shadow serves them the same way, from the GNSS
 * status that tests simulate. Registered in robolectric.properties.
 */
@Implements(LocationManager.class)
public class TargetRLocationManagerShadow extends ShadowLocationManager {

	/**
	 * Keyed by listener so that removing a listener finds the callback that wraps it.
	 */
	private final Map<GpsStatus.Listener, GnssStatus.Callback> gpsStatusCallbacks = new HashMap<>();
	/**
	 * An empty status until the first report, so getGpsStatus never builds from null.
	 */
	private GnssStatus gnssStatus = new GnssStatus.Builder().build();
	private int ttff;

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		// As on Android, adding a listener again replaces its earlier registration.
		removeGpsStatusListener(listener);
		GnssStatus.Callback callback = new GnssStatus.Callback() {
			@Override
			public void onStarted() {
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
			}

			@Override
			public void onStopped() {
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
			}

			@Override
			public void onFirstFix(int ttffMillis) {
				// Stored before the listener runs, so a listener that calls getGpsStatus sees this
				// fix.
				ttff = ttffMillis;
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
			}

			@Override
			public void onSatelliteStatusChanged(GnssStatus status) {
				// Stored before the listener runs, as with the first fix.
				gnssStatus = status;
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
			}
		};
		gpsStatusCallbacks.put(listener, callback);
		// A Handler made this way posts to the calling thread's looper, so the callbacks arrive on
		// that thread.
		return registerGnssStatusCallback(callback, new Handler());
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		GnssStatus.Callback callback = gpsStatusCallbacks.remove(listener);
		if (callback != null) {
			unregisterGnssStatusCallback(callback);
		}
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		// The argument is ignored; each call builds a new GpsStatus from the last stored status
		// and time to first fix.
		return GpsStatus.create(gnssStatus, ttff);
	}
}
