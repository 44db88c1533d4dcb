/*
 * Holds the shared cursor state and report updates for turning a report's location list into
 * distance, duration, speed, score and energy. Subclasses walk locationsList from
 * lastCalculationIndex + 1 onward and measure each point against the location at
 * lastValidLocationIndex, so both indexes must stay in step with the list between calls. Before a
 * full pass, recalculateAttributes zeroes the totals and rewinds both indexes.
 */
package me.dorrorix.tracking.calculators;

import java.util.ArrayList;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.util.ActivityDataCalculator;

public abstract class Calc {
    protected ArrayList<ActivityLocation> locationsList = new ArrayList<ActivityLocation>();
    /**
     * Index of the last location used as the reference point for distance and duration; -1 means
     * there is none yet.
     */
    int lastValidLocationIndex = -1;
    /**
     * Index of the last location already processed; -1 means the next pass starts at index 0.
     */
    int lastCalculationIndex = -1;
    protected ActivityReport report;

    public Calc(ActivityReport activityReport) {
        this.report = activityReport;
        this.locationsList = activityReport.getLocations();
    }

    public int getLastValidLocationIndex() {
        return lastValidLocationIndex;
    }

    public void incrementLastValidLocationIndex() {
        lastValidLocationIndex++;
    }

    public void setLastValidLocationIndexToZero() {
        lastValidLocationIndex = -1;
    }

    public int getLastCalculationIndex() {
        return lastCalculationIndex;
    }

    public void incrementLastCalculationIndex() {
        lastCalculationIndex++;
    }

    public void setLastCalculationIndexToZero() {
        lastCalculationIndex = -1;
    }

    /**
     * Overwrites rather than adds to the report score and energy, using an altitude difference of
     * 0; without user data the weight stays 0.
     */
    public void calculateScore(float distance, long time) {
        float userWeight = 0;
        if (report.getUserData() != null)
            userWeight = report.getUserData().getWeight();
        float mets = ActivityDataCalculator.calculateMets(report.getActivityType(), distance, time, 0, userWeight);
        report.setScore((int) ActivityDataCalculator.calculateScore(mets, time));
        report.setEnergy(ActivityDataCalculator.calculateCalories(mets, time, userWeight));
    }

    public abstract void calculateScore(float distance, long time, float altDifference);

    public abstract void calculateAttributes();

    /**
     * Totals are zeroed before rewinding because subclasses add onto the report values during the
     * pass.
     */
    public void recalculateAttributes() {
        report.setDistance(0.0f);
        report.setDistanceUnfiltered(0.0f);
        report.setDuration(0);
        report.setEnergy(0.0f);
        report.setScore(0);
        setLastCalculationIndexToZero();
        setLastValidLocationIndexToZero();
        calculateAttributes();
    }

    public void calculateAvgSpeed() {
        // Divides distance by duration in seconds, e.g. 1200 over 600000 gives 2.0; a zero
        // duration gives Infinity, or NaN if distance is also 0.
        report.setAvgSpeed(Math.abs((report.getDistance()) / (report.getDuration() / 1000.0f)));
    }

    public void offsetAfterLoading(){
        resetIndexes();
        int size = locationsList.size();
        // After the reset both start at -1, so the loop runs size times and leaves both at size -
        // 1 (4 locations gives 3). The next calculateAttributes then handles only locations added
        // afterwards; an empty list leaves both at -1.
        for (int i = lastCalculationIndex + 1; i < size; i++) {
            incrementLastCalculationIndex();
            incrementLastValidLocationIndex();
        }
    }
    public void resetIndexes() {
        setLastCalculationIndexToZero();
        setLastValidLocationIndexToZero();
    }

}
