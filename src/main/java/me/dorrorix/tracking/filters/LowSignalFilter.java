/*
 * Flags each queued location as low signal from three clamped scores taken from the raw locations:
 * slow speed, a sharp turn between the last two segments, and poor accuracy. Each score moves by a
 * fixed step per location and carries across calls. Their sum, clamped to 0..1, sets the flag when
 * it reaches 0.5.
 */
package me.dorrorix.tracking.filters;

import android.content.SharedPreferences;

import java.util.ArrayList;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.trackingmanager.locationprocessor.LocationProcessingData;

public class LowSignalFilter extends Filter {

    /**
     * Sum of the three scores below, clamped to 0..1.
     */
    private float notMovingProbability = 0;

    /**
     * Per-cue scores, each kept within 0..1.
     */
    private float notMovingProbabilitySpeed = 0;
    private float notMovingProbabilityBearing = 0;

    private float notMovingProbabilityAccuracy = 0;

    private final int BEGINNING_SKIP_TIMEOUT = 5 * 1000;
    /**
     * Accuracy above this raises the accuracy score.
     */
    private final float ACCURACY_TRESHOLD = 50;

    public LowSignalFilter(ArrayList<LocationProcessingData> processingLocations, SharedPreferences preferences, int numLocationsInRow, int priority) {
        super(processingLocations, preferences, numLocationsInRow, priority);
    }

    /*
     * Flags locations with low signal from their speed, bearing changes and accuracy.
     */
    @Override
    protected void processFilter() {

        for (Integer i : locationIndexesList) {

            ActivityLocation l = processingLocations.get(i).getOriginLocation();

            // Two earlier locations are needed; only the combined score is reset here, and the
            // per-cue scores keep their values.
            if (i < 2) {
                notMovingProbability = 0;
                continue;
            }

            ActivityLocation lLast = processingLocations.get(i - 1).getOriginLocation();
            ActivityLocation lLastOld = processingLocations.get(i - 2).getOriginLocation();

            l.getAverageSpeed();

            double pr;

            // Below 0.5 m/s the speed score rises by 0.2; otherwise it falls by 0.2.
            if (l.getSpeed() < 0.5)
                pr = 0.2f;
            else
                pr = -0.2f;

            notMovingProbabilitySpeed += pr;
            notMovingProbabilitySpeed = Math.min(notMovingProbabilitySpeed, 1f);
            notMovingProbabilitySpeed = Math.max(notMovingProbabilitySpeed, 0f);



            // Each bearing points back along a segment; adding 180 turns it forward, so both are
            // headings of travel.
            double bearingOld = (lLast.bearingTo(lLastOld) + 180) % 360;
            double bearing =  (l.bearingTo(lLast) + 180) % 360;

            // The difference is folded into 0..180, e.g. 350 and 10 give 340, then 20.
            double diff = Math.abs(bearing - bearingOld);
            if (diff > 180)
                diff = 360 - diff;

            // A turn above 120° adds 0.4, above 60° adds 0.2, and at most 60° takes off 0.2.
            if (diff > 120) {
                pr = 0.4f;
            } else if (diff > 60) {
                pr = 0.2f;
            } else if (diff <= 60 ) {
                pr = -0.2f;
            }

            notMovingProbabilityBearing += pr;
            notMovingProbabilityBearing = Math.min(notMovingProbabilityBearing, 1f);
            notMovingProbabilityBearing = Math.max(notMovingProbabilityBearing, 0f);

            if (l.getAccuracy()> ACCURACY_TRESHOLD) {
                pr = 0.2f;
            } else {
                pr = -0.2f;
            }

            notMovingProbabilityAccuracy += pr;
            notMovingProbabilityAccuracy = Math.min(notMovingProbabilityAccuracy, 1f);
            notMovingProbabilityAccuracy = Math.max(notMovingProbabilityAccuracy, 0f);

            // E.g. speed 0.2 + bearing 0.4 + accuracy 0 = 0.6, which is low signal.
            notMovingProbability = notMovingProbabilitySpeed + notMovingProbabilityBearing + notMovingProbabilityAccuracy;
            notMovingProbability = Math.min(notMovingProbability, 1f);
            notMovingProbability = Math.max(notMovingProbability, 0f);

            if (notMovingProbability >= 0.5)
                processingLocations.get(i).setLowSignal(true);
            else
                processingLocations.get(i).setLowSignal(false);
        }
    }
}
