/*
 * Default base for states: both preconditions pass, and equality and hashing go by the state's
 * States ID, so two instances of one state compare equal. A state also equals its own States
 * constant. The nested enum names the three transition kinds StateMachine handles.
 */
package me.dorrorix.tracking.energymanager.states;

public abstract class BaseState implements State {

    @Override
    public boolean preconditionOn() {
        return true;
    }

    @Override
    public boolean preconditionOff() {
        return true;
    }

    @Override
    public int hashCode() {
        // Derived from the ID alone, matching equals; MONITORING (val 1) hashes to 32.
        return getID().val + 31;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null)
            return false;
        else if (getClass() != obj.getClass())
            if (obj instanceof States) {
                if (getID() != obj) return false;
            } else return false;
        else {
            BaseState other = (BaseState) obj;
            if (getID() != other.getID()) return false;
        }

        return true;
    }

    public enum ChangeStateType {
        NORMAL(1),
        PUSH(2),
        POP(3);

        int val;

        ChangeStateType(int val) {
            this.val = val;
        }
    }
}
