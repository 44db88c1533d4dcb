/*
 * Callbacks about GPS lock and movement events; the lock-failure methods carry an inBuilding flag.
 */
package me.dorrorix.tracking.trackingmanager.locationtracker;

public interface IGpsStatusObserver {

    public void onCantReceiveGpsLock(boolean inBuilding);

    public void onLostGpsLock(boolean inBuilding);

    public void onNotMoving();

    public void onGetOnVehicle();

    public void onGetOffVehicle();

    public void onEnteredRestrictedArea();

    public void onLeftRestrictedArea();

    public void onReceivedGpsLock();

    public void onObservedInVehicle();

    /**
     * GpsLocationTracker's timer calls the corresponding tracking-manager notification in OBSERVE
     * precision.
     */
    public void onObservedNoGpsLock(boolean inBuilding);

    public void onObservedPositionSignificantlyChanged(float distance);

}
