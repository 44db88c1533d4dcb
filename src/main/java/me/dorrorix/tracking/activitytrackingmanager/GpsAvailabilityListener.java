/*
 * Tracks whether GPS is enabled and notifies observers when that changes. The initial value is
 * read at construction. While started, a content observer on the secure settings table,
 * descendants included, reacts to any secure-setting change by re-reading the GPS status.
 * Observers hear about it only when the value actually flips.
 */
package me.dorrorix.tracking.activitytrackingmanager;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import me.dorrorix.util.ServiceStatus;

/**
 * Starts out reporting the current GPS state and updates it on secure-settings changes.
 */
public class GpsAvailabilityListener extends SimpleWatcher {

    private final ContentObserver mObserver = new ContentObserver(null) {

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            notifyChange();
        }
    };

    private final Context context;
    private boolean isGpsEnabled;

    public GpsAvailabilityListener(Context context) {
        this.context = context;
        isGpsEnabled = ServiceStatus.isGpsEnabled(context);
    }

    /**
     * Compares the fresh reading with the cached one so that unrelated secure-setting changes
     * never reach observers.
     */
    private void notifyChange() {
        boolean isGpsEnabled = ServiceStatus.isGpsEnabled(context);
        if (isGpsEnabled != this.isGpsEnabled) {
            this.isGpsEnabled = isGpsEnabled;
            setChanged();
            notifyObservers();
        }
    }

    @Override
    public boolean isActive() {
        return isGpsEnabled;
    }

    @Override
    public void start() {
        context.getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI, true,
                mObserver);
    }

    @Override
    public void stop() {
        context.getContentResolver().unregisterContentObserver(mObserver);
    }
}
