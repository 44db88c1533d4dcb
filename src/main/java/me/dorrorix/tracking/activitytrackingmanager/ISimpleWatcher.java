/*
 * Contract for a source that can be started and stopped and reports a single active flag.
 */
package me.dorrorix.tracking.activitytrackingmanager;

public interface ISimpleWatcher {
    boolean isActive();

    void start();

    void stop();
}
