/*
 * Idle state with no effect on entry or exit; only MONITORING may follow it.
 */
package me.dorrorix.tracking.energymanager.states;

public class StateOff extends BaseState {

    @Override
    public String name() {
        return "OFF";
    }

    @Override
    public BaseState onTurnOn() {
        return this;
    }

    @Override
    public void onTurnOff(States newState) {

    }

    @Override
    public boolean allowedStates(States s) {
        return s.equals(States.MONITORING);
    }

    @Override
    public States getID() {
        return States.OFF;
    }
}
