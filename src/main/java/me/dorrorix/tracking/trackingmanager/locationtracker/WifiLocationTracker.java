/*
 * Location tracker bound to Android's passive provider: it builds a LocationWatcher and a
 * SensorSettings from TrackingManager's initial wifi values, and starting or stopping simply
 * registers or unregisters the watcher with those settings. Points reach other observers through
 * the watcher returned by getLocationObservable, while this class's own observer callbacks do
 * nothing.
 */
package me.dorrorix.tracking.trackingmanager.locationtracker;

import android.location.LocationManager;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.trackingmanager.TrackingManager;

/**
 * Tracks location points delivered by the passive provider.
 */
public class WifiLocationTracker implements ILocationTracker, ILocationObserver {

    protected TrackingManager trackingManager;
    protected LocationWatcher locationWatcher;
    protected SensorSettings sensorSettings;

    public WifiLocationTracker(TrackingManager trackingManager) {
        this.trackingManager = trackingManager;
        // The watcher receives null in place of an observing-status callback.
        locationWatcher = new LocationWatcher(trackingManager.getLocationManager(), null, LocationManager.PASSIVE_PROVIDER);
        // A minimum distance of 0 turns off distance filtering for passive updates.
        sensorSettings = new SensorSettings(TrackingManager.WIFI_INITIAL_UPDATE_INTERVAL,
                0, TrackingManager.WIFI_INITIAL_SENSOR_SWITCHING, trackingManager.getPrecisionLevel(), trackingManager.getCurrentTrace());
    }

    @Override
    public void onNewLocation(ActivityLocation l) {
    }

    @Override
    public void onProviderStatusChanged(String provider, int status, int satellitesCount) {
    }

    @Override
    public void startCheckingUpdates() {
        locationWatcher.registerForUpdates(sensorSettings);
    }

    @Override
    public void stopCheckingUpdates() {
        locationWatcher.unregisterUpdates();
    }

    @Override
    public LocationObservable getLocationObservable() {
        return locationWatcher;
    }
}
