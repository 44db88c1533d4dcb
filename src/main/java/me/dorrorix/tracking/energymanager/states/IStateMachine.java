/*
 * Contract for a state machine: read the current and previous state, and request transitions by
 * instance or by States constant, optionally with a reason and transition kind, each reporting
 * whether it happened; backToState unwinds to an earlier state.
 */
package me.dorrorix.tracking.energymanager.states;

public interface IStateMachine {
    State getState();

    State getPreviousState();

    boolean changeState(State state);

    boolean changeState(State state, String reason);

    boolean changeState(State state, String reason, BaseState.ChangeStateType changeStateType);

    boolean changeState(States state);

    boolean changeState(States state, String reason);

    boolean changeState(States state, String reason, BaseState.ChangeStateType changeStateType);

    void backToState(States state);

    void backToState(States state, String reason);
}
