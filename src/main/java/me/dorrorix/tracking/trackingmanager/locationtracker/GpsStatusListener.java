/*
 * Turns GPS status events into provider-availability notifications for its observers. On each
 * event it reads the current satellites, counting those visible and those used in a fix, and
 * decides whether a fix exists from the last location provided by GpsLocationTracker. A first-fix
 * event always reports AVAILABLE. A satellite-status event reports AVAILABLE or
 * TEMPORARILY_UNAVAILABLE depending on the fix, and other events send nothing. The count passed on
 * is the visible count, not the used count.
 */
package me.dorrorix.tracking.trackingmanager.locationtracker;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.SystemClock;

import java.util.Iterator;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.trackingmanager.TrackingManager;

class GpsStatusListener extends LocationObservable implements GpsStatus.Listener {
    private final TrackingManager trackingManager;

    private GpsStatus gpsStatus;

    private ActivityLocation lastLocation;
    private long lastLocationMillis;

    boolean isGPSFix = false;

    public GpsStatusListener(TrackingManager trackingManager) {
        this.trackingManager = trackingManager;
    }

    /**
     * The location and its elapsed-realtime stamp must come from SystemClock.elapsedRealtime,
     * since onGpsStatusChanged compares them against it.
     */
    public void provideLastInfo(ActivityLocation lastLocation, long lastLocationMillis) {
        this.lastLocation = lastLocation;
        this.lastLocationMillis = lastLocationMillis;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        int satAvailible = 0;
        int satInUse = 0;
        // A location younger than 3000 ms sets the fix. Once set, the flag stays true until a
        // check finds fewer than 3 satellites used.
        if (lastLocation != null && (SystemClock.elapsedRealtime() - lastLocationMillis) < 3000L) {
            isGPSFix = true;
        }
        gpsStatus = trackingManager.getLocationManager().getGpsStatus(null);
        Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();

        Iterator<GpsSatellite> iterator = satellites.iterator();

        while (iterator.hasNext()) {
            GpsSatellite sat = iterator.next();
            satAvailible++;
            if (sat.usedInFix())
                satInUse++;
        }

        // Example: 8 satellites visible with 2 used gives no fix, so a status event reports
        // TEMPORARILY_UNAVAILABLE with a count of 8.
        if (satInUse < 3) {
            //It's not fix, even if it has last location
            isGPSFix = false;
        }

        switch (event) {

            case GpsStatus.GPS_EVENT_FIRST_FIX:
                notifyObservers(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, satAvailible);
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                if (isGPSFix) {
                    notifyObservers(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, satAvailible);
                } else {
                    notifyObservers(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, satAvailible);
                }
                break;

        }

    }
}
