package me.dorrorix.provider;

import java.util.ArrayList;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;

/**
 * Lets the tracking manager expose its GPS state and locations and push state changes and new
 * reports.
 */
public interface ITrackingManagerGpsStateCallback {

    /**
     * Expected order: OFF, then SEARCHING until a fix is found, then TRACKING.
     */
    public enum TrackingManagerGpsState {
        OFF, SEARCHING, TRACKING
    }

    public TrackingManagerGpsState getState();

    public ArrayList<ActivityLocation> getLocations();

    /**
     * Called when the tracking state changes
     *
     * @param status    the new status
     * @param extras    any extras the status change might bring
     * @param tmgpState the {@link TrackingManagerGpsState}
     */
    public void onStateChanged(int status, int extras,
                               TrackingManagerGpsState tmgpState);

    /**
     * Called when a new location is received
     *
     * @param newReport the {@link ActivityReport} generated for the new location received
     */
    public void onNewLocation(ActivityReport newReport);

}
