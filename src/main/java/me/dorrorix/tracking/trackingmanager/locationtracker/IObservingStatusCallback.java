/*
 * Pair of callbacks marking the start and the end of an observing period.
 */
package me.dorrorix.tracking.trackingmanager.locationtracker;

public interface IObservingStatusCallback {
    void onObservingStarted();

    void onObservingEnded();
}
