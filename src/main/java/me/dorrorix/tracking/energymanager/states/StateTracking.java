/*
 * While current, sets the cell location tracker's reading timeout to 240000 and calls
 * resetReadingTimeout on exit; MONITORING is the only successor it permits. The tracker is not
 * started or stopped here, only its timeout changes.
 */
package me.dorrorix.tracking.energymanager.states;

import me.dorrorix.tracking.energymanager.trackers.ICellLocationTracker;

public class StateTracking extends BaseState {

    private final ICellLocationTracker mWifiLocationTracker;

    public StateTracking(ICellLocationTracker locationTracker) {
        mWifiLocationTracker = locationTracker;
    }

    @Override
    public String name() {
        return "TRACKING";
    }

    @Override
    public States getID() {
        return States.TRACKING;
    }

    @Override
    public BaseState onTurnOn() {
        mWifiLocationTracker.setReadingTimeout(240000);
        return this;
    }

    @Override
    public void onTurnOff(States newState) {
        mWifiLocationTracker.resetReadingTimeout();
    }

    @Override
    public boolean allowedStates(States s) {
        return s.equals(States.MONITORING);
    }
}
