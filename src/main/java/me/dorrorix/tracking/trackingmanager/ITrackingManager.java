/*
 * Contract for starting, restarting and stopping tracking at a chosen precision level, reading
 * that level, and registering observers of GPS status events.
 */
package me.dorrorix.tracking.trackingmanager;

import me.dorrorix.tracking.trackingmanager.locationtracker.IGpsStatusObserver;

public interface ITrackingManager {
    public void startTracking(TrackingManager.PrecisionLevel precisionLevel);

    public void startTracking(TrackingManager.PrecisionLevel precisionLevel, boolean restored);

    public void restartTracking();

    public void stopTracking();

    public TrackingManager.PrecisionLevel getPrecisionLevel();

    public void registerGpsStatusObserver(IGpsStatusObserver o);

    public void unregisterGpsStatusObserver(IGpsStatusObserver o);

}
