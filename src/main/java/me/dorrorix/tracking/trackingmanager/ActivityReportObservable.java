/*
 * An activity report that acts as a location observer: each new location is appended to its trace,
 * and provider status changes are ignored.
 */
package me.dorrorix.tracking.trackingmanager;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.trackingmanager.locationtracker.ILocationObserver;

public class ActivityReportObservable extends ActivityReport implements ILocationObserver{



    @Override
    public void onNewLocation(ActivityLocation l) {
        addLocationToTrace(l);
    }

    /* Unused */
    @Override
    public void onProviderStatusChanged(String provider, int status, int satellitesCount) {

    }
}
