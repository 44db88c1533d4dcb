/*
 * Listener the state machine notifies with the state it switched to.
 */
package me.dorrorix.tracking.energymanager.states;

public interface StateChangedCallback {
    void onStateChanged(State newState);
}
