/*
 * Computes a report's totals for automatically recorded tracks, where each score refresh uses the
 * running report totals rather than the latest batch. calculateAttributes first seeds the average
 * speed from the points' own speeds. It then walks new points, adding distance and time only for
 * points that are neither low-signal nor in a vehicle, and capping the time of CALCULATED points.
 * Every six points, and at the last, it folds the batch into the report, recomputes average speed
 * and overwrites score and energy.
 */
package me.dorrorix.tracking.calculators;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.util.ActivityDataCalculator;
import me.dorrorix.util.ActivityLocationFlagsHelper.LocationFlags;

public class CalcForAutomaticReport extends Calc {
    public CalcForAutomaticReport(ActivityReport report) {
        super(report);

    }

    @Override
    public void calculateAttributes() {
        float distanceMetersCounter = 0;
        long durationCounter = 0;
        int counter = 0;
        int size = locationsList.size();


        // A pass counts as first when nothing, or only index 0, was processed. The seed is the
        // mean of non-zero reported speeds, e.g. 2 and 4 give 3; if every speed is zero, the
        // report's average speed is left unchanged.
        if (lastCalculationIndex <= 0) {
            float avgSpeedSum = 0;
            int nonZeroSpeedLocations = 0;
            for (int i = lastCalculationIndex + 1; i < size; i++) {
                ActivityLocation cLocation = locationsList.get(i);
                if (cLocation.hasSpeed() && cLocation.getSpeed() != 0) {
                    avgSpeedSum += cLocation.getSpeed();
                    nonZeroSpeedLocations++;
                }
            }
            if (nonZeroSpeedLocations > 0) {
                report.setAvgSpeed(avgSpeedSum / nonZeroSpeedLocations);
            }
        }

        boolean firstPass = lastCalculationIndex <= 0;
        for (int i = lastCalculationIndex + 1; i < size; i++) {
            ActivityLocation cLocation = locationsList.get(i);
            int cI = i;

            // Distance and time are measured from the last point without LOW_SIGNAL, so weak fixes
            // never serve as reference points; the very first point gets zeros.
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
                // Example: 100 m at an average speed of 2 m/s caps the gap at 50000, so a 120000
                // gap becomes 50000. After the first flush, the average used here is the
                // distance-over-duration value from calculateAvgSpeed.
                if (cLocation.hasFlag(LocationFlags.CALCULATED)) {
                    // Cap the duration by the time needed at the average speed (at least 0.5 m/s)
                    cLocation.setDurationFromLastLocation(Math.round(Math.min(cLocation.getDurationFromLastLocation(),
                            (cLocation.getDistanceFormLastLocation() / Math.max(report.getAvgSpeed(), 0.5)) * 1000.0)));
                    // Only on a first pass, the previous reference point's time is moved to sit
                    // the capped gap before this point, and the report start is corrected by the
                    // same negative amount. The flag is then cleared so later passes do not shrink
                    // the gap again.
                    if (firstPass) {
                        if (lastValidLocationIndex >= 0) {
                            locationsList.get(lastValidLocationIndex).setTime(cLocation.getTime() - cLocation.getDurationFromLastLocation());
                        }
                        report.setDateStartCorrection(-cLocation.getDurationFromLastLocation());
                        cLocation.unsetFlag(LocationFlags.CALCULATED);
                    }
                }
                durationCounter += cLocation.getDurationFromLastLocation();
            } else if (!cLocation.hasFlag(LocationFlags.LOW_SIGNAL)) {
                // In-vehicle points with a usable signal count toward the unfiltered distance
                // only, added straight to the report rather than batched.
                report.setDistanceUnfiltered(report.getDistanceUnfiltered() + cLocation.getDistanceFormLastLocation());
            }
            if (!cLocation.hasFlag(LocationFlags.LOW_SIGNAL)) {
                lastValidLocationIndex = cI;
            }
            if (cLocation.getSpeed() > report.getMaxSpeed() && !cLocation.hasFlag(LocationFlags.LOW_SIGNAL) && !cLocation.hasFlag(LocationFlags.IN_VEHICLE)) {
                report.setMaxSpeed(cLocation.getSpeed());
            }
            // Keeps the cursor equal to i, so a later call resumes right after the last handled
            // point.
            lastCalculationIndex++;
            counter++;
            // Apply the accumulated values every 6 locations and at the last one
            if ((counter % 6 == 0) || (i == size - 1)) {
                // The counters are local to the batch and are reset after the flush, so each batch
                // is added to the report totals exactly once.
                report.setDistance(report.getDistance() + distanceMetersCounter);
                report.setDuration(report.getDuration() + durationCounter);
                int startIndex = i - Math.min(counter - 1, 5);

                calculateAvgSpeed();
                // Passes the cumulative report totals, so score and energy are replaced by values
                // for the whole track so far.
                calculateScore(report.getDistance(), report.getDuration(), 0);
                distanceMetersCounter = 0;
                durationCounter = 0;
            }

        }
    }


    @Override
    public void calculateScore(float distance, long time, float altDifference) {
        float userWeight = 0;
        if (report.getUserData() != null)
            userWeight = report.getUserData().getWeight();
        float mets = ActivityDataCalculator.calculateMets(report.getActivityType(), distance, time, altDifference, userWeight);

        report.setScore((int) ActivityDataCalculator.calculateScore(mets, time));

        report.setEnergy(ActivityDataCalculator.calculateCalories(mets, time, userWeight));
    }
}
