/*
 * Contract for starting and stopping location checks and exposing the observable that delivers
 * updates.
 */
package me.dorrorix.tracking.trackingmanager.locationtracker;

public interface ILocationTracker {

    public void startCheckingUpdates();

    public void stopCheckingUpdates();

    public LocationObservable getLocationObservable();

}
