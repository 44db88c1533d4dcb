package me.dorrorix.tracking.filters;

import android.content.SharedPreferences;

import java.util.ArrayList;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.trackingmanager.locationprocessor.LocationProcessingData;
import me.dorrorix.util.ActivityLocationFlagsHelper;

public class SpeedAndBearingApproximationFilter extends Filter {

    /*
     * Accuracy threshold which flags if the approximated values of speed and bearing has to be used.
     */
    private static final int ACCURACY_TRESHOLD = 30;

    public SpeedAndBearingApproximationFilter(ArrayList<LocationProcessingData> processingLocations, SharedPreferences preferences, int numLocationsInRow, int priority) {
        super(processingLocations, preferences, numLocationsInRow, priority);
    }

    /*
     * Approximates missing speed and bearing from neighbouring locations.
     */
    @Override
    protected void processFilter() {

        for (Integer i : locationIndexesList) {

            // Index 0 has no predecessor for distance, time or bearing.
            if (i < 1)
                continue;

            ActivityLocation l = processingLocations.get(i).getProcessedLocation();
            ActivityLocation lOrig = processingLocations.get(i).getOriginLocation();
            ActivityLocation lLast = processingLocations.get(i - 1).getProcessedLocation();
            processingLocations.get(i - 1).getOriginLocation();

            // set accuracy if not set
            if (!l.hasAccuracy()) {
                // Missing accuracy is taken from the previous location, else the threshold of 30 m
                // is used.
                if (lLast.hasAccuracy())
                    l.setAccuracy(lLast.getAccuracy());
                else
                    l.setAccuracy(ACCURACY_TRESHOLD);
            }

            // average speed that location
            float averageSpeedLocation = l.getDistanceFormLastLocation() / ((float)(l.getTime() - lLast.getTime()) / 1000);
            l.setAverageSpeed(averageSpeedLocation);

            // find if has to use speed calculated by time and space between two locations
            if (lOrig.hasSpeed() && lOrig.getSpeed() == 0) {

                if (l.getAccuracy() <= ACCURACY_TRESHOLD) {
                    l.setSpeed(0);
                } else {
                    float averageSpeed = l.getAverageSpeed(); // speed in m/s
                    // if speed is faster than 0.33 m/s
                    if (averageSpeed > 0.33f) {
                        l.setSpeed(averageSpeed);
                        l.setFlag(ActivityLocationFlagsHelper.LocationFlags.SPEED_APPROXIMATION);
                    }
                }
            }


            // if don't have speed on original location calculate it
            if (!lOrig.hasSpeed()) {

                // set speed to the average speed
                float averageSpeed = l.getAverageSpeed(); // speed in m/s

                l.setSpeed(averageSpeed);
                l.setFlag(ActivityLocationFlagsHelper.LocationFlags.SPEED_APPROXIMATION);
            }



            // find bearing only if
            // a) don't has initial bearing (original)
            // b) has inital bearing but 0.000 has been set
            // c) has moved from last location

            if (l.hasBearing() && !(l.hasBearing() && l.getBearing() < 0.001f) || l.getDistanceFormLastLocation() < 0.001f)
                continue;

            float bearing = lLast.bearingTo(l);
            l.setBearing(bearing);
            ActivityLocationFlagsHelper.setFlag(ActivityLocationFlagsHelper.LocationFlags.BEARING_APPROXIMATION, l);

        }
    }

    /**
     * Empty list, no preferences, one location in a row and priority 6.
     */
    public SpeedAndBearingApproximationFilter() {
        super(new ArrayList<LocationProcessingData>(), null, 1, 6);
    }

    private double avg(double d1, double d2) {
        return (d1 + d2) / 2;
    }
}
