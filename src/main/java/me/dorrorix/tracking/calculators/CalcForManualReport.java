/*
 * Computes a report's totals for manually recorded tracks, scoring each batch of up to six points
 * on its own and adding the result to a running score. The walk filters low-signal and in-vehicle
 * points the same way as for automatic reports, but it neither adjusts CALCULATED points nor seeds
 * the average speed. Each batch also averages its altitudes and passes the change from the
 * previous batch's average to the score calculation.
 */
package me.dorrorix.tracking.calculators;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.util.ActivityDataCalculator;
import me.dorrorix.util.ActivityLocationFlagsHelper.LocationFlags;

public class CalcForManualReport extends Calc {
    /**
     * Running score across batches and calls, started from the report's stored score so that an
     * incremental pass continues from it.
     */
    float score;
    /**
     * Average altitude of the previous batch that had altitude data; 0 means none yet, and the
     * value is kept across calls.
     */
    private float lastAltitude = 0;

    public CalcForManualReport(ActivityReport activityReport) {
        super(activityReport);
        score = activityReport.getScore();
    }


    @Override
    public void calculateAttributes() {
        float distanceMetersCounter = 0;
        long durationCounter = 0;
        int counter = 0;
        int size = locationsList.size();
        float altitudeCounter = 0;
        int altitudeCount = 0;
        // A pass starting at index 0 rebuilds the score from nothing.
        if (lastCalculationIndex < 0) {
            score = 0;
        }
        for (int i = lastCalculationIndex + 1; i < size; i++) {
            ActivityLocation cLocation = locationsList.get(i);
            int cI = i;

            if (lastValidLocationIndex >= 0) {
                cLocation.setDistanceFormLastLocation(cLocation.distanceTo(locationsList.get(lastValidLocationIndex)));
                cLocation.setDurationFromLastLocation(Math.abs(cLocation.getTime() - locationsList
                        .get(lastValidLocationIndex).getTime()));
            } else {
                cLocation.setDistanceFormLastLocation(0.0f);
                cLocation.setDurationFromLastLocation(0L);
            }


            if (!cLocation.hasFlag(LocationFlags.LOW_SIGNAL) && !cLocation.hasFlag(LocationFlags.IN_VEHICLE)) {

                distanceMetersCounter += cLocation.getDistanceFormLastLocation();
                durationCounter += cLocation.getDurationFromLastLocation();
            } else if (!cLocation.hasFlag(LocationFlags.LOW_SIGNAL)) {
                report.setDistanceUnfiltered(report.getDistanceUnfiltered() + cLocation.getDistanceFormLastLocation());
            }
            if (!cLocation.hasFlag(LocationFlags.LOW_SIGNAL)) {
                lastValidLocationIndex = cI;
                // Altitudes of exactly 0 are treated as missing and left out of the average.
                if (cLocation.hasAltitude() && cLocation.getAltitude() != 0) {
                    altitudeCounter += cLocation.getAltitude();
                    altitudeCount++;
                }
            }

            if (cLocation.getSpeed() > report.getMaxSpeed() && !cLocation.hasFlag(LocationFlags.LOW_SIGNAL) && !cLocation.hasFlag(LocationFlags.IN_VEHICLE)) {
                report.setMaxSpeed(cLocation.getSpeed());
            }
            lastCalculationIndex++;
            counter++;

            // Apply the accumulated values every 6 locations and at the last one
            if ((counter % 6 == 0) || (i == size - 1)) {
                report.setDistance(report.getDistance() + distanceMetersCounter);
                report.setDuration(report.getDuration() + durationCounter);
                float difference = 0.0f;
                int startIndex = i - Math.min(counter - 1, 5);
                // Example: a batch averaging 120 after one averaging 110 gives a difference of 10.
                // The first batch with altitude data, or a batch without any, gives 0.
                if (altitudeCount != 0) {
                    float averageAltitude = altitudeCounter / altitudeCount;
                    if (lastAltitude != 0) {
                        difference = averageAltitude - lastAltitude;
                    }
                    lastAltitude = averageAltitude;
                }

                calculateAvgSpeed();
                // Only this batch's distance and time are passed, since calculateScore adds to the
                // running score and energy.
                calculateScore(distanceMetersCounter, durationCounter, difference);
                distanceMetersCounter = 0;
                durationCounter = 0;
                altitudeCounter = 0;
                altitudeCount = 0;

            }
        }
    }

    @Override
    public void calculateScore(float distance, long time, float altDifference) {
        float userWeight = 0;
        if (report.getUserData() != null)
            userWeight = report.getUserData().getWeight();
        float mets = ActivityDataCalculator.calculateMets(report.getActivityType(), distance, time, altDifference, userWeight);

        // Adds rather than assigns, so the report score is the truncated sum of batch scores and
        // the energy is the sum of batch calories.
        score += ActivityDataCalculator.calculateScore(mets, time);

        report.setScore((int) score);

        report.setEnergy(report.getEnergy() + ActivityDataCalculator.calculateCalories(mets, time, userWeight));
    }


}
