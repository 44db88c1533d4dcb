/*
 * Ties a watcher's start and stop to its observer count on top of java.util.Observable. The first
 * observer added starts it, removing the last one stops it, and clearing all observers stops it
 * beforehand.
 */
package me.dorrorix.tracking.activitytrackingmanager;

import java.util.Observable;
import java.util.Observer;

public abstract class SimpleWatcher extends Observable implements ISimpleWatcher {

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        if (countObservers() == 1) {
            start();
        }
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
        if (countObservers() == 0) {
            stop();
        }
    }

    @Override
    public synchronized void deleteObservers() {
        if (countObservers() > 0) {
            stop();
        }
        super.deleteObservers();
    }
}
