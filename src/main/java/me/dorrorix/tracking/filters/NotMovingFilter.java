/*
 * Marks queued locations as not moving with one score that carries across calls and is clamped to
 * 0..1. A slow location raises it and a fast one lowers it, and a change in reported bearing from
 * the previous processed location adds more. The flag is set at 0.5 or above. Locations within 30
 * seconds of the first stored one reset the score and keep their flag.
 */
package me.dorrorix.tracking.filters;

import android.content.SharedPreferences;

import java.util.ArrayList;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.trackingmanager.locationprocessor.LocationProcessingData;

public class NotMovingFilter extends Filter {

    private float notMovingProbability = 0;
    /**
     * Thirty seconds in milliseconds.
     */
    private final int BEGINNING_SKIP_TIMEOUT = 30 * 1000;

    public NotMovingFilter(ArrayList<LocationProcessingData> processingLocations, SharedPreferences preferences, int numLocationsInRow, int priority) {
        super(processingLocations, preferences, numLocationsInRow, priority);
    }

    /*
     * Filter position in case user is not moving or moving very slow.
     */
    @Override
    protected void processFilter() {

        for (Integer i : locationIndexesList) {

            ActivityLocation l = processingLocations.get(i).getOriginLocation();

            // Locations within the timeout from the first location reset the score and are
            // skipped.
            if (i < 1 || (l.getTime() - processingLocations.get(0).getOriginLocation().getTime()) < BEGINNING_SKIP_TIMEOUT) {
                notMovingProbability = 0;
                continue;
            }

            // The previous location is its processed version, while the current one is the raw
            // origin.
            ActivityLocation lLast = processingLocations.get(i - 1).getProcessedLocation();

            l.getAverageSpeed();

            float pr;
            // Below 0.5 m/s adds 0.2; otherwise it takes off 0.2.
            if (l.getSpeed() < 0.5)
                pr = 0.2f;
            else
                pr = -0.2f;

            if (lLast.hasBearing() && l.hasBearing()) {
                double bearingOld = lLast.getBearing();
                double bearing =  l.getBearing();

                // The turn is folded into 0..180°, scaled to 0..1 and divided by 5, so a 90° turn
                // adds 0.1 and a 180° turn adds 0.2; a fast location turning 180° nets zero.
                double diff = Math.abs(bearing - bearingOld);
                if (diff > 180)
                    diff = 360 - diff;

                diff /= 180;

                pr += diff / 5;
            }

            notMovingProbability += pr;
            notMovingProbability = Math.min(notMovingProbability, 1f);
            notMovingProbability = Math.max(notMovingProbability, 0f);

            if (notMovingProbability >= 0.5)
                processingLocations.get(i).setNotMoving(true);
            else
                processingLocations.get(i).setNotMoving(false);
        }
    }

}
