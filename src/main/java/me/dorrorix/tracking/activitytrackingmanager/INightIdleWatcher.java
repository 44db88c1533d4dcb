/*
 * Contract for reporting night idle, notifying a callback on change, and computing the next window
 * boundary.
 */
package me.dorrorix.tracking.activitytrackingmanager;

public interface INightIdleWatcher {
    boolean isNightIdle();
    void registerBlockingChangedCallback(NightIdleChangedCallback callback);
    void start();
    void stop();

    public NightIdleWatcher.WakeUpInfo calculateNextWakeUpTime();
}
