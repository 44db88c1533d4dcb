package me.dorrorix.tracking.filters;

import android.content.SharedPreferences;

import java.util.ArrayList;

import me.dorrorix.tracking.trackingmanager.TrackingManager;
import me.dorrorix.tracking.trackingmanager.locationprocessor.LocationProcessingData;

public class SaveToDbFilter extends Filter {

    /*
     * Minimum number of locations in a row which has to be remember before they can be
     * saved to database.
     */
    private static final int MIN_LOCATIONS_TO_BE_SAVED = 3;

    /*
     * Flag which indicates if currently processed locations should be saved to Database
     * or not.
     */
    private boolean toBeSaved;

    /*
     * Reference to the tracking manager.
     */
    private final TrackingManager trackingManager;

    public SaveToDbFilter(ArrayList<LocationProcessingData> processingLocations, SharedPreferences preferences, int numLocationsInRow, TrackingManager trackingManager, int priority) {
        super(processingLocations, preferences, numLocationsInRow, priority);

        this.trackingManager = trackingManager;
    }

    @Override
    protected void processFilter() {

        // Update count for the row, adjusted by distance from the first queued index; the highest
        // value is stored on the newest location.
        int numberOfUpdateMax = 0;
        int firstIndex = -1;

        for (Integer i : locationIndexesList) {

            LocationProcessingData data = processingLocations.get(i);

            if (firstIndex == -1)
                firstIndex = i;

            if (data.getNumberOfUpdate() > 0) {
                // every location of row update
                int numberOfUpdate = data.getNumberOfUpdate() - (i - firstIndex);
                if (numberOfUpdate > numberOfUpdateMax)
                    numberOfUpdateMax = numberOfUpdate;
                processingLocations.get(processingLocations.size() - 1).setNumberOfUpdate(numberOfUpdateMax);
            }

            // Decided again per location: vehicle or low signal locations are not persisted.
            toBeSaved = true;

            // check if moving in vehicle
            if (data.isInVehicle())
                toBeSaved = false;

            // check if signal is low
            if (data.isLowSignal())
                toBeSaved = false;

            processingLocations.get(i).getProcessedLocation().setToBeSaved(toBeSaved);
            processingLocations.get(i).setPersistent(toBeSaved);


        }
    }
}
