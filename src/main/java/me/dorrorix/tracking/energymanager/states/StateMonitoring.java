/*
 * State that runs the cell location tracker while current: it starts the tracker on entry and
 * stops it on exit. From here the machine may go to OFF, REQUEST_TRACKING or GPS_OBSERVING.
 */
package me.dorrorix.tracking.energymanager.states;

import me.dorrorix.tracking.energymanager.trackers.ICellLocationTracker;

public class StateMonitoring extends BaseState {

    private final ICellLocationTracker mWifiLocationTracker;

    public StateMonitoring(ICellLocationTracker locationTracker) {
        mWifiLocationTracker = locationTracker;
    }

    @Override
    public String name() {
        return "MONITORING";
    }

    @Override
    public States getID() {
        return States.MONITORING;
    }

    @Override
    public BaseState onTurnOn() {
        mWifiLocationTracker.start();
        return this;
    }

    @Override
    public void onTurnOff(States newState) {
        mWifiLocationTracker.stop();
    }

    @Override
    public boolean allowedStates(States s) {
        return s.equals(States.OFF)
                || s.equals(States.REQUEST_TRACKING)
                || s.equals(States.GPS_OBSERVING);
    }
}
