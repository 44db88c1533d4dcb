/*
 * Life-cycle contract every state implements: entry and exit checks and hooks, permitted
 * successors, and its States identity.
 */
package me.dorrorix.tracking.energymanager.states;

public interface State {
    boolean preconditionOn();

    State onTurnOn();

    boolean preconditionOff();

    void onTurnOff(States newState);

    boolean allowedStates(States newState);

    States getID();

    String name();
}
