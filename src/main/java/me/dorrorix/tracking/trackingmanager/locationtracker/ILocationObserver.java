package me.dorrorix.tracking.trackingmanager.locationtracker;

import me.dorrorix.tracking.provider.model.ActivityLocation;

/**
 * Interface for classes that want to be notified when a new location update is available. This
 * interface is the main interface for classes that want to get location updates.
 */
public interface ILocationObserver {

    public abstract void onNewLocation(ActivityLocation l);

    /**
     * status takes LocationProvider values; satellitesNum is the number of satellites listed, not
     * the number used in the fix.
     */
    public abstract void onProviderStatusChanged(String provider, int status, int satellitesNum);

}
