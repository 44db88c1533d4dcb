/*
 * Holds the current state, the one before it, and a stack of suspended states; transitions given
 * as States constants are first built through the module. A NORMAL change turns the old state off
 * and the new one on. PUSH sets the old state aside on the stack without turning it off. POP turns
 * the current state off and resumes the stack top without calling onTurnOn again. Listeners are
 * told after NORMAL and PUSH changes, while backToState pops repeatedly and notifies once at the
 * end.
 */
package me.dorrorix.tracking.energymanager.states;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import me.dorrorix.tracking.energymanager.states.BaseState.ChangeStateType;

public class StateMachine implements IStateMachine {
    private final StateMachineModule mModule;

    private State mState;
    private State mPreviousState;
    private final Stack<State> mStack;
    private final List<StateChangedCallback> mStateChangedCallbacks;

    public void registerStateChangedCallback(StateChangedCallback callback) {
        mStateChangedCallbacks.add(callback);
    }

    public void unregisterStateChangedCallback(StateChangedCallback callback) {
        mStateChangedCallbacks.remove(callback);
    }

    public StateMachine(State initialState, StateMachineModule module) {
        mState = initialState;
        // The initial state is turned on right away, before the module, stack and callback list
        // are assigned, and the instance it returns is not kept.
        mState.onTurnOn();
        mModule = module;
        mStack = new Stack<>();
        mStateChangedCallbacks = new ArrayList<>();
    }

    public State getState() {
        return mState;
    }

    public State getPreviousState() {
        return mPreviousState;
    }

    private void setState(State state) {
        // Every successful transition, pops included, moves the old current state into previous.
        mPreviousState = mState;
        mState = state;
    }

    public synchronized boolean changeState(States state) {
        return changeState(state.createInstance(mModule), "", ChangeStateType.NORMAL);
    }

    public synchronized boolean changeState(State state) {
        return changeState(state, "", ChangeStateType.NORMAL);
    }

    public synchronized boolean changeState(States state, String reason) {
        return changeState(state.createInstance(mModule), reason, ChangeStateType.NORMAL);
    }

    public synchronized boolean changeState(State state, String reason) {
        return changeState(state, reason, ChangeStateType.NORMAL);
    }

    public synchronized boolean changeState(States state, String msg, ChangeStateType type) {
        return changeState(state.createInstance(mModule), msg, type);
    }

    public synchronized boolean changeState(State newState, String msg, ChangeStateType type) {
        boolean changedSuccessful = false;

        // The new state must differ from the current one by ID. Unless popping, the current state
        // must allow the new ID and the new state's preconditionOn must pass; unless pushing, the
        // current state's preconditionOff must pass. Example: from MONITORING a NORMAL change to
        // TRACKING is refused, since MONITORING allows only OFF, REQUEST_TRACKING and
        // GPS_OBSERVING.
        if (!newState.equals(getState())
                && (type == ChangeStateType.POP
                || (getState().allowedStates(newState.getID())
                && newState.preconditionOn()))
                && (type == ChangeStateType.PUSH || getState().preconditionOff())) {
            switch (type) {
                case NORMAL:
                    getState().onTurnOff(newState.getID());
                    setState(newState.onTurnOn());
                    break;
                case PUSH:
                    // The pushed state keeps running, because onTurnOff is not called for it.
                    mStack.push(getState());
                    setState(newState.onTurnOn());
                    break;
                case POP:
                    // newState supplies only the ID passed to onTurnOff; the state restored is
                    // always the stack top, whichever state was passed. The stack must not be
                    // empty, since Stack.pop throws EmptyStackException.
                    getState().onTurnOff(newState.getID());
                    setState(mStack.pop());
                    break;
            }

            // Pops are left out here because backToState notifies once after its whole unwind.
            if (type != ChangeStateType.POP && mStateChangedCallbacks != null)
                for (StateChangedCallback callback : mStateChangedCallbacks)
                    callback.onStateChanged(newState);

            changedSuccessful = true;
        }

        return changedSuccessful;
    }

    /**
     * Linear scan matching by ID, so any instance of the given state counts.
     */
    private boolean isStateInStack(States state) {
        boolean result = false;

        for (State s : mStack) {
            if (s.getID() == state) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public void backToState(States state) {
        backToState(state, "");
    }

    @Override
    public void backToState(States state, String msg) {

        // Unwinding happens only when the target is on the stack; each pass pops the top until the
        // target is current or the stack is empty. Example: with TRACKING current and MONITORING
        // then REQUEST_TRACKING pushed, backToState(MONITORING) first resumes REQUEST_TRACKING,
        // then MONITORING.
        if (isStateInStack(state))
            do {
                changeState(mStack.peek(), "backToState", ChangeStateType.POP);
            } while (!mStack.empty() && getState().getID() != state);

        // Listeners hear the current state even when nothing was unwound.
        if (mStateChangedCallbacks != null)
            for (StateChangedCallback callback : mStateChangedCallbacks)
                callback.onStateChanged(mState);
    }
}
