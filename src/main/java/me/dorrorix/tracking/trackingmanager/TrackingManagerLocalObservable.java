/*
 * Keeps a list of GPS status observers and passes each event on to them. Every notify method calls
 * the matching callback on each registered observer, in registration order, and passes its
 * argument unchanged. The list holds no other state, so an observer receives only events fired
 * while it is registered.
 */
package me.dorrorix.tracking.trackingmanager;

import java.util.ArrayList;

import me.dorrorix.tracking.trackingmanager.locationtracker.IGpsStatusObserver;

public class TrackingManagerLocalObservable {

	/**
	 * Duplicates are allowed: an observer added twice is called twice per event, and one
	 * unregister call removes only one entry. Callbacks must not register or unregister observers,
	 * because changing the ArrayList during a for-each loop throws
	 * ConcurrentModificationException.
	 */
	private final ArrayList<IGpsStatusObserver> mTrackingManagerLocalObservers = new ArrayList<IGpsStatusObserver>();

	public void registerGpsStatusObserver(IGpsStatusObserver gpsStatusObserver) {
		mTrackingManagerLocalObservers.add(gpsStatusObserver);
	}

	public void unregisterGpsStatusObserver(IGpsStatusObserver gpsStatusObserver) {
		mTrackingManagerLocalObservers.remove(gpsStatusObserver);
	}

	public void notifyCantReceiveGpsLock(boolean restored) {
		for (IGpsStatusObserver o : mTrackingManagerLocalObservers) {
			o.onCantReceiveGpsLock(restored);
		}
	}

	public void notifyLostGpsLock(boolean restored) {
		for (IGpsStatusObserver o : mTrackingManagerLocalObservers) {
			o.onLostGpsLock(restored);
		}
	}

	public void notifyReceivedGpsLock() {
		for (IGpsStatusObserver o : mTrackingManagerLocalObservers) {
			o.onReceivedGpsLock();
		}
	}

	public void notifyNotMoving() {
		for (IGpsStatusObserver o : mTrackingManagerLocalObservers) {
			o.onNotMoving();
		}
	}

	public void notifyGetOnVehicle() {
		for (IGpsStatusObserver o : mTrackingManagerLocalObservers) {
			o.onGetOnVehicle();
		}
	}

	public void notifyGetOffVehicle() {
		for (IGpsStatusObserver o : mTrackingManagerLocalObservers) {
			o.onGetOffVehicle();
		}
	}

	public void notifyObservedInVehicle() {
		for (IGpsStatusObserver o : mTrackingManagerLocalObservers) {
			o.onObservedInVehicle();
		}
	}

	/**
	 * Every observer receives the same distance value.
	 */
	public void notifyObservedPositionSignificantlyChanged(float distance) {
		for (IGpsStatusObserver o : mTrackingManagerLocalObservers) {
			o.onObservedPositionSignificantlyChanged(distance);
		}
	}

	public void notifyObservedNoGpsLock(boolean restored) {
		for (IGpsStatusObserver o : mTrackingManagerLocalObservers) {
			o.onObservedNoGpsLock(restored);
		}
	}
}
