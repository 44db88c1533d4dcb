package me.dorrorix.tracking.activitytrackingmanager;

/**
 * Simple interface that is used to notify users that state of
 * {@link INightIdleWatcher#isNightIdle()} is changed.
 */
public interface NightIdleChangedCallback {
    /**
     * Called only when the night idle value actually changes.
     */
    void onNightIdleChanged();
}
