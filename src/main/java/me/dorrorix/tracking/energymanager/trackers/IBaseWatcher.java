/*
 * Lifecycle, state and state-callback contract implemented by BaseWatcher, so owners can manage
 * watchers without the concrete type.
 */
package me.dorrorix.tracking.energymanager.trackers;

public interface IBaseWatcher {

	void setStateChangedCallback(BaseWatcher.WatcherStateChangedCallback parent);

	BaseWatcher.WatcherStateChangedCallback getStateChangedCallback();

	void onCreate();

	void onDestroy();

	int getState();

}
