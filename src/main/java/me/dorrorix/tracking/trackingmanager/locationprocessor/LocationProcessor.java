/*
 * Receives each new location, wraps it in LocationProcessingData and appends it to a list shared
 * by every filter. If the location qualifies, it registers the location's index with the queued
 * filters, then lets FilterProcessor advance its clock and run the filters that are due. onCreate
 * builds the filter set from shared preferences. processingFinished and processingRestart run
 * every queued filter, reset the clock and queue the remembered filters again. The first location
 * after any of these three calls triggers processingStarted. That call can write processed copies
 * back into the current trace or rebuild all state.
 */
package me.dorrorix.tracking.trackingmanager.locationprocessor;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import me.dorrorix.tracking.filters.Filter;
import me.dorrorix.tracking.filters.InVehicleFilter;
import me.dorrorix.tracking.filters.KalmanFilter;
import me.dorrorix.tracking.filters.LowSignalFilter;
import me.dorrorix.tracking.filters.NotMovingFilter;
import me.dorrorix.tracking.filters.SaveToDbFilter;
import me.dorrorix.tracking.filters.SpeedAndBearingApproximationFilter;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.trackingmanager.TrackingManager;
import me.dorrorix.tracking.trackingmanager.locationtracker.ILocationObserver;
import me.dorrorix.tracking.util.IManageable;
import me.dorrorix.util.ActivityLocationFlagsHelper.LocationFlags;

import static me.dorrorix.util.ActivityLocationFlagsHelper.isSetFlag;

public class LocationProcessor implements ILocationObserver, IManageable {

    /**
     * These act as moduli in isFilterActive: with 6, SaveToDbFilter is active at ticks 6, 12, 18,
     * while a size of 1 makes a filter active on every tick.
     */
    public static final int NOT_MOVING_FILTER_BATCH_SIZE = 1;
    public static final int IN_VEHICLE_FILTER_BATCH_SIZE = 1;
    public static final int PERSISTENCE_FILTER_BATCH_SIZE = 6;
    public static final int SPEED_AND_BEARING_FILTER_BATCH_SIZE = 1;

    private final TrackingManager trackingManager;
    /**
     * Compared by reference in processingStarted to detect that the trace object changed since the
     * last start.
     */
    private ActivityReport lastReport = null;

    private FilterProcessor filterProcessor;

    private SharedPreferences sharedPreferences;

    /**
     * Passed by reference to each filter, so replacing it requires handing the new list to every
     * filter through restartFilter.
     */
    private ArrayList<LocationProcessingData> processingLocations;
    /**
     * Set by onCreate, processingFinished and processingRestart, and cleared by the next location,
     * so processingStarted runs once per start.
     */
    private boolean started;



    public LocationProcessor(TrackingManager trackingManager) {
        this.trackingManager = trackingManager;
        onCreate();
    }

    @Override
    public void onCreate() {
        // Running onCreate again through clearProcessingData replaces the list, the filter
        // processor and every filter, discarding earlier state.
        processingLocations = new ArrayList<>();
        filterProcessor = new FilterProcessor(this);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(trackingManager.getApplicationContext());

        // Filters are added while the processor's clock is 0 and it has not yet flushed, so each
        // is also recorded in the filters list that processingFinished and processingRestart
        // iterate.
        filterProcessor.addFilter(new SpeedAndBearingApproximationFilter(processingLocations, sharedPreferences,
                SPEED_AND_BEARING_FILTER_BATCH_SIZE, 5));

        // The vehicle filter is added only when it is enabled and manual tracking is off; the
        // defaults include it.
        if(sharedPreferences.getBoolean("vehicle_filter_enabled", true)
            && !sharedPreferences.getBoolean("manual_tracking_enabled", false)) {

            filterProcessor.addFilter(new InVehicleFilter(processingLocations, sharedPreferences,
                    IN_VEHICLE_FILTER_BATCH_SIZE, 6));
        }

        // LowSignalFilter and SaveToDbFilter are added regardless of preferences.
        filterProcessor.addFilter(new LowSignalFilter(processingLocations, sharedPreferences, 1, 8));

        if(sharedPreferences.getBoolean("kalman_filter_enabled", true)) {
            filterProcessor.addFilter(new KalmanFilter(processingLocations, sharedPreferences,
                    PERSISTENCE_FILTER_BATCH_SIZE, 9));
        }

        filterProcessor.addFilter(new SaveToDbFilter(processingLocations, sharedPreferences,
                PERSISTENCE_FILTER_BATCH_SIZE, trackingManager, 10));

        lastReport = trackingManager.getCurrentTrace();
        started = true;
    }

    /**
     * Runs every queued filter and reports the last index, then resets the clock to 0 and queues
     * each remembered filter again after restartFilter, so a filter's next fire time becomes its
     * repeating time.
     */
    public void processingFinished() {
        int locationIndex = getCurrentIndex();

        filterProcessor.processFiltersAll();
        trackingManager.onProcessingFiltersAllFinished(locationIndex);
        filterProcessor.setTime(0);
        locationIndex = getCurrentIndex();

        // processFiltersAll has cleared the first-time state, so addFilter no longer appends to
        // this list and the loop does not grow the list it iterates.
        for (Filter f : filterProcessor.getFiltersList()) {
            f.restartFilter(processingLocations);
            filterProcessor.addFilter(f);
        }

        lastReport = trackingManager.getCurrentTrace();
        started = true;
    }

    private void processingStarted() {
        if(lastReport != trackingManager.getCurrentTrace()) {

            // Only a changed trace object with the same activity id gets the processed copies
            // merged back.
            if(lastReport.getActivityId() == trackingManager.getCurrentTrace().getActivityId()) {
                mergeProcessingDataWithActivityReport();
            }
        }

        // An activity id of 0 rebuilds everything, even after a merge.
        if(trackingManager.getCurrentTrace().getActivityId() == 0) {
            clearProcessingData();
        }
    }


    /**
     * Needs at least one processed location, since an empty list makes get(-1) throw. Only the
     * newest entry is kept: after flushing, it becomes index 0 of a new list and is queued on
     * every filter with the clock at 1. The following processFiltersOnTurn moves the clock to 2,
     * so a filter with repeating time 1 fires at once.
     */
    public void processingRestart() {
        LocationProcessingData processingData = processingLocations.get(processingLocations.size() - 1);
        int finishedIndex = getCurrentIndex();
        filterProcessor.processFiltersAll();
        trackingManager.onProcessingFiltersAllFinished(finishedIndex);
        lastReport = trackingManager.getCurrentTrace();
        started = true;

        filterProcessor.setTime(1);
        processingLocations = new ArrayList<>();

        processingLocations.add(processingData);
        int locationIndex = getCurrentIndex();

        for (Filter f : filterProcessor.getFiltersList()) {
            f.restartFilter(processingLocations);
            filterProcessor.addFilter(f);
            f.addLocationIndex(locationIndex);
        }

        filterProcessor.processFiltersOnTurn();
        trackingManager.onProcessingFiltersOnTurnFinished(processingData, locationIndex);

    }

    @Override
    public void onNewLocation(ActivityLocation l) {
        // Runs before the new location is appended, so a list rebuilt by clearProcessingData
        // receives it; the started flag set again by onCreate is cleared right after.
        if(started) {
            processingStarted();
            started = false;
        }

        LocationProcessingData locationProcessingData = new LocationProcessingData(l);
        processingLocations.add(locationProcessingData);
        int locationIndex = getCurrentIndex();

        // The clock advances and due filters run even when the location is not handed to any
        // filter.
        if(isLocationToBeFiltered(l)) {
            for (Filter f : filterProcessor.getFiltersQueue()) {
                f.addLocationIndex(locationIndex);
            }
        }

        filterProcessor.processFiltersOnTurn();
        trackingManager.onProcessingFiltersOnTurnFinished(locationProcessingData, locationIndex);

    }

    @Override
    public void onProviderStatusChanged(String provider, int status, int numberOfSatellites) {

    }

    /**
     * Index of the newest entry, or -1 when the list is empty.
     */
    private int getCurrentIndex() {
        return processingLocations.size() - 1;
    }

    public ArrayList<LocationProcessingData> getLocationProcessingData() {
        return processingLocations;
    }

    public boolean isFilterActive(Class filter) {
        // Example: at tick 12 SaveToDbFilter gives 12 % 6 == 0 and is active, at tick 13 it is
        // not. Filters not named below, such as KalmanFilter or LowSignalFilter, always return
        // false.
        int time = (int)filterProcessor.getTime();

        if(filter == SpeedAndBearingApproximationFilter.class)
            return time % SPEED_AND_BEARING_FILTER_BATCH_SIZE == 0;
        if(filter == NotMovingFilter.class)
            return time % NOT_MOVING_FILTER_BATCH_SIZE == 0;
        if(filter == InVehicleFilter.class)
            return time % IN_VEHICLE_FILTER_BATCH_SIZE == 0;
        if(filter == SaveToDbFilter.class)
            return time % PERSISTENCE_FILTER_BATCH_SIZE == 0;

        return false;
    }

    public static int getFilterBatchSize(Class filter) {
        if(filter == SpeedAndBearingApproximationFilter.class)
            return SPEED_AND_BEARING_FILTER_BATCH_SIZE;
        if(filter == NotMovingFilter.class)
            return NOT_MOVING_FILTER_BATCH_SIZE;
        if(filter == InVehicleFilter.class)
            return IN_VEHICLE_FILTER_BATCH_SIZE;
        if(filter == SaveToDbFilter.class)
            return PERSISTENCE_FILTER_BATCH_SIZE;

        // Unlisted filters get 1 here, while isFilterActive returns false for them.
        return 1;

    }

    @Override
    public void onDestroy() {

    }

    private void clearProcessingData() {
        // With no processed location there is no state to drop, so nothing is rebuilt.
        if(processingLocations.size() == 0) return;
        onCreate();
    }

    /**
     * A single cursor moves forward through the trace's locations to each matching location id and
     * stores the processed copy there. Because the cursor never goes back, processed entries must
     * follow trace order. For example, with trace ids 5, 7, 9, processed entries 7 then 9 both
     * replace, but 9 then 7 leaves 7 unmatched and ends the walk.
     */
    private void mergeProcessingDataWithActivityReport() {
        int reportIndex = 0;
        ArrayList<ActivityLocation> locationFromReport = trackingManager.getCurrentTrace().getLocations();
        for (LocationProcessingData processedLocation : processingLocations) {
            if(processedLocation.getProcessedLocation().getReportId() != trackingManager.getCurrentTrace().getActivityId()) continue;

            while(reportIndex <  locationFromReport.size()) {
                if(locationFromReport.get(reportIndex).getLocationId() == processedLocation.getProcessedLocation().getLocationId())
                    break;
                reportIndex++;
            }

            if(reportIndex >= locationFromReport.size()) break;

            locationFromReport.set(reportIndex, processedLocation.getProcessedLocation());
        }
    }

    private boolean isLocationToBeFiltered(ActivityLocation l) {
        // Calculated locations flagged in-vehicle are not given to filters.
        if(isSetFlag(LocationFlags.CALCULATED, l) && isSetFlag(LocationFlags.IN_VEHICLE, l))
            return false;

        // A location that arrives while the current trace holds no locations is not given to
        // filters either.
        if(trackingManager.getCurrentTrace().getLocations().size() == 0)
            return false;

        return true;
    }
}
