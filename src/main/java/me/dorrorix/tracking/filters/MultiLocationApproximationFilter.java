/*
 * Filter whose processing step does nothing, so queued locations pass through unchanged; the
 * constructor only hands its arguments to Filter.
 */
package me.dorrorix.tracking.filters;

import android.content.SharedPreferences;

import java.util.ArrayList;

import me.dorrorix.tracking.trackingmanager.locationprocessor.LocationProcessingData;

public class MultiLocationApproximationFilter extends Filter {

    public MultiLocationApproximationFilter(ArrayList<LocationProcessingData> processingLocations, SharedPreferences preferences, int numLocationsInRow, int priority) {
        super(processingLocations, preferences, numLocationsInRow, priority);
    }

    /**
     * Nothing is done to queued locations.
     */
    @Override
    protected void processFilter() {
    }
}
