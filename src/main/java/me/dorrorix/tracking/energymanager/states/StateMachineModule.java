/*
 * Supplies the dependencies that States constants hand to newly built state objects. Each provide
 * call fetches from its IProvider at that moment, so every created state gets whatever the
 * provider returns then.
 */
package me.dorrorix.tracking.energymanager.states;

import me.dorrorix.tracking.energymanager.trackers.ICellLocationTracker;
import me.dorrorix.tracking.trackingmanager.ITrackingManager;
import me.dorrorix.tracking.util.IProvider;

public class StateMachineModule {
    private final IProvider<ICellLocationTracker> mLocationTrackerProvider;
    private final IProvider<ITrackingManager> mTrackingManagerProvider;

    public StateMachineModule(IProvider<ICellLocationTracker> locationTrackerProvider,
                              IProvider<ITrackingManager> trackingManagerProvider) {
        mLocationTrackerProvider = locationTrackerProvider;
        mTrackingManagerProvider = trackingManagerProvider;
    }

    /**
     * Package-private, so only code in this package, such as the States factories, can ask for a
     * tracker.
     */
    ICellLocationTracker provideCellLocationTracker() {
        return mLocationTrackerProvider.get();
    }

    ITrackingManager provideTrackingManager() {
        return mTrackingManagerProvider.get();
    }
}
