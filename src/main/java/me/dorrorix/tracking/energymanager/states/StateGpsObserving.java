/*
 * State that keeps the tracking manager running at OBSERVE precision while current and stops it on
 * exit. The only successor it permits is MONITORING, and it inherits the always-true
 * preconditions.
 */
package me.dorrorix.tracking.energymanager.states;

import me.dorrorix.tracking.trackingmanager.ITrackingManager;
import me.dorrorix.tracking.trackingmanager.TrackingManager;

public class StateGpsObserving extends BaseState {

    private final ITrackingManager mTrackingManager;

    @Override
    public String name() {
        return "GPS_OBSERVING";
    }

    @Override
    public States getID() {
        return States.GPS_OBSERVING;
    }

    public StateGpsObserving(ITrackingManager trackingManager) {
        mTrackingManager = trackingManager;
    }

    @Override
    public State onTurnOn() {
        mTrackingManager.startTracking(TrackingManager.PrecisionLevel.OBSERVE, false);
        // The returned object is what StateMachine stores as current, so returning this keeps the
        // instance that started tracking.
        return this;
    }

    @Override
    public void onTurnOff(States newState) {
        mTrackingManager.stopTracking();
    }

    @Override
    public boolean allowedStates(States s) {
        return s.equals(States.MONITORING);
    }
}
