package me.dorrorix.tracking.trackingmanager;

import java.util.ArrayList;

import me.dorrorix.provider.ITrackingManagerGpsStateCallback;
import me.dorrorix.tracking.provider.model.ActivityReport;

/**
 * @brief Extends TrackingManagerLocalObservable with remote access methods, that can extend TrackingManager with
 * long term data storing.
 */
public class TrackingManagerRemoteObservable extends TrackingManagerLocalObservable {

    /* Data */
    protected static ActivityReport sReport;
    /**
     * Static fields keep the last values for every instance, so a late observer can fetch them
     * through requestTrackingManagerGpsStateUpdate.
     */
    protected static int sAccuracy = 0;
    protected static int sSatellites = 0;
    protected static ITrackingManagerGpsStateCallback.TrackingManagerGpsState sGpsState = ITrackingManagerGpsStateCallback.TrackingManagerGpsState.OFF;

    /* list of registered remote observers */
    private static ArrayList<ITrackingManagerGpsStateCallback> mTrackingManagerRemoteObservers = new ArrayList<ITrackingManagerGpsStateCallback>();


    /**
     * @brief Adds callback method for updates from TrackingManager service.
     *
     * @param gpsStatusObserver Callback method.
     */
    public static void registerTrackingManagerGpsStateObserver(ITrackingManagerGpsStateCallback gpsStatusObserver) {
        // Null is accepted here; the dispatch loops skip null entries.
        mTrackingManagerRemoteObservers.add(gpsStatusObserver);
    }

    /**
     * @brief Removes callback method for updates from TrackingManager service.
     *
     * @param gpsStatusObserver Callback method.
     */
    public static void unregisterTrackingManagerGpsStateObserver(ITrackingManagerGpsStateCallback gpsStatusObserver) {
        mTrackingManagerRemoteObservers.remove(gpsStatusObserver);
    }

    /**
     * @brief Dispatch new activity report to every observer.
     *
     * @param report Report to dispatch.
     */
    public void notifyNewLocation(ActivityReport report) {

        sReport = report;

        for (ITrackingManagerGpsStateCallback o : mTrackingManagerRemoteObservers) {
            if (o != null) {
                o.onNewLocation(report);
            }
        }
    }

    /**
     * @brief Dispatch new tracking state data to every observer.
     *
     * @param accuracy
     * @param satellitesCount
     * @param gpsState
     */
    public void notifyGpsStateChanged(int accuracy, int satellitesCount, ITrackingManagerGpsStateCallback.TrackingManagerGpsState gpsState) {
        sAccuracy = accuracy;
        sSatellites = satellitesCount;
        sGpsState = gpsState;

        for (ITrackingManagerGpsStateCallback o : mTrackingManagerRemoteObservers) {
            if (o != null) {
                o.onStateChanged(sAccuracy, sSatellites, sGpsState);
            }
        }
    }

    /**
     * @brief Dispatch message, that tracking was stopped.
     */
    protected void notifyTrackingStopped() {

        // Stopping is signalled as onNewLocation(null), so callbacks must handle a null report.
        sReport = null;

        for (ITrackingManagerGpsStateCallback o : mTrackingManagerRemoteObservers) {
            if (o != null) {
                o.onNewLocation(sReport);
            }
        }
    }

    /**
     * @brief Dispatch message, that tracking was started.
     *
     * @param report Report of the started tracking.
     */
    protected void notifyTrackingStarted(ActivityReport report) {

        sReport = report;

        for (ITrackingManagerGpsStateCallback o : mTrackingManagerRemoteObservers) {
            if (o != null) {
                o.onNewLocation(sReport);
            }
        }
    }

    /**
     * @brief Sends latest available data from tracking to requested observer.
     *
     * @param gpsStatusObserver Requester observer
     */
    public static void requestTrackingManagerGpsStateUpdate(ITrackingManagerGpsStateCallback gpsStatusObserver) {
        // Sends the state first and then the report; the report may be null if tracking is not
        // running.
        if (gpsStatusObserver != null) {
            gpsStatusObserver.onStateChanged(sAccuracy, sSatellites, sGpsState);
        }
        if (gpsStatusObserver != null) {
            gpsStatusObserver.onNewLocation(sReport);
        }

    }

    /**
     * @brief Returns latest accuracy.
     */
    public static float getAccuracy() {
        // Stored as an int, so any fraction was already lost in notifyGpsStateChanged.
        return sAccuracy;
    }

    /**
     * @brief Returns latest satellites count.
     */
    public static int getSattelitesCount() {
        return sSatellites;
    }

    /**
     * @brief Returns state of GPS.
     */
    public static ITrackingManagerGpsStateCallback.TrackingManagerGpsState getGpsState() {
        return sGpsState;
    }

    /**
     * @brief Returns current activity report.
     */
    public static ActivityReport getCurrentReport() {
        return sReport;
    }

}
