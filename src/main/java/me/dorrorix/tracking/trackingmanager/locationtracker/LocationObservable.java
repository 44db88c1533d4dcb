package me.dorrorix.tracking.trackingmanager.locationtracker;

import java.util.ArrayList;

import me.dorrorix.tracking.provider.model.ActivityLocation;

/**
 * Abstract class representing Observable object, could be observed by ILocationObserver.
 * Maintain collection of observing watchers and notify them when required.
 */
public abstract class LocationObservable {
    /**
     * Registration and removal are not synchronized, while both notify methods are; mutating this
     * list from another thread during a notification can break the iteration.
     */
    private final ArrayList<ILocationObserver> observerList = new ArrayList<>();
    private boolean interrupt_location = false;
    private boolean interrupt_provider = false;
    private boolean finished_location = true;
    private boolean finished_provider = true;

    /**
     * Call to notify all already registered watchers about new location point.
     */
    public synchronized void notifyObservers(ActivityLocation l) {
        finished_location = false;
        for (ILocationObserver observer : observerList) {
            observer.onNewLocation(l);
            // Checked after each callback so that an observer calling unregisterObserversAll from
            // inside onNewLocation stops the loop before the cleared list is iterated further.
            if (interrupt_location) {
                break;
            }
        }
        // Reset after the loop, so an interrupt request only affects the notification that was in
        // progress when it was made.
        finished_location = true;
        interrupt_location = false;
    }

    /**
     * Call to notify all already registered watchers about location providers status changed event.
     */
    public synchronized void notifyObservers(String provider, int status, int satellitesCount) {
        finished_provider = false;
        for (ILocationObserver observer : observerList) {
            observer.onProviderStatusChanged(provider, status, satellitesCount);
            if (interrupt_provider) {
                break;
            }
        }
        finished_provider = true;
        interrupt_provider = false;
    }

    /**
     * Add new element to the list of watchers.
     */
    public void registerNewObserver(ILocationObserver o) {
        observerList.add(o);
    }

    /**
     * Remove watcher from the list of already registered.
     */
    public void unregisterObserver(ILocationObserver o) {
        observerList.remove(o);
    }

    /**
     * Remove all registered watchers, interrupting any notification in progress.
     */
    public void unregisterObserversAll() {
        // Interrupt flags are raised only while a notification is running; when no notification is
        // running they stay false and the next notify pass is unaffected.
        if (observerList.size() > 0) {
            if (!finished_location) {
                interrupt_location = true;
            }
            if (!finished_provider) {
                interrupt_provider = true;
            }
        }
        observerList.clear();
    }
}
