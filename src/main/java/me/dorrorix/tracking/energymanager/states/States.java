/*
 * Names each state with a numeric val from 0 to 4, which BaseState.hashCode uses, and acts as a
 * factory. createInstance builds a new state object wired with the dependency it needs from the
 * module, while newInstance returns the implementing class rather than an object. Because each
 * call makes a fresh object, StateMachine's changeState(States) overloads always pass a new
 * instance, and ID-based equality still lets it match the current state.
 */
package me.dorrorix.tracking.energymanager.states;

public enum States {
    OFF(0) {
        @Override
        public Class<? extends State> newInstance() {
            return StateOff.class;
        }

        @Override
        public State createInstance(StateMachineModule module) {
            // OFF needs no dependency, so the module goes unused here.
            return new StateOff();
        }
    },
    MONITORING(1) {
        @Override
        public Class<? extends State> newInstance() {
            return StateMonitoring.class;
        }

        @Override
        public State createInstance(StateMachineModule module) {
            return new StateMonitoring(module.provideCellLocationTracker());
        }
    },
    REQUEST_TRACKING(2) {
        @Override
        public Class<? extends State> newInstance() {
            return StateRequestTracking.class;
        }

        @Override
        public State createInstance(StateMachineModule module) {
            return new StateRequestTracking(module.provideTrackingManager());
        }
    },
    TRACKING(3) {
        @Override
        public Class<? extends State> newInstance() {
            return StateTracking.class;
        }

        @Override
        public State createInstance(StateMachineModule module) {
            return new StateTracking(module.provideCellLocationTracker());
        }
    },
    GPS_OBSERVING(4) {
        @Override
        public Class<? extends State> newInstance() {
            return StateGpsObserving.class;
        }

        @Override
        public State createInstance(StateMachineModule module) {
            return new StateGpsObserving(module.provideTrackingManager());
        }
    };

    public int val;

    States(int val) {
        this.val = val;
    }

    public abstract Class<? extends State> newInstance();

    /**
     * Called by StateMachine's changeState overloads that take a States constant.
     */
    public abstract State createInstance(StateMachineModule module);
}
