/*
 * Holds one set of activity statistics values (score, distances, average speed, calories,
 * duration, activity id and type, and a date) through plain getters and setters with no checks.
 * Pace is the one derived value: getPace computes it on each call from lasting and distance
 * through ActivityDataCalculator.
 */
package me.dorrorix.statistics;

import java.util.Date;

import me.dorrorix.util.ActivityDataCalculator;

public class PeriodDataValue {
    private int score;

    private float distance;
    /**
     * Stored separately from distance, and each is set through its own setter.
     */
    private float distanceWithHidden;
    private float avgSpeed;
    private float calories;

    private float pace;

    private long lasting;

    private int activityId;
    /**
     * Read and written through getActivityType and setActivityType.
     */
    private int acitvityType;

    private Date date;

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public void setLasting(long lasting) {
        this.lasting = lasting;
    }

    public long getLasting() {
        return lasting;
    }


    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setActivityType(int acitvityType) {
        this.acitvityType = acitvityType;
    }

    public int getActivityId() {
        return activityId;
    }

    public int getActivityType() {
        return acitvityType;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public float getDistanceWithHidden() {
        return distanceWithHidden;
    }

    public void setDistanceWithHidden(float distanceWithHidden) {
        this.distanceWithHidden = distanceWithHidden;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    /**
     * Computed from the current lasting and distance, so the result changes whenever either setter
     * is called.
     */
    public float getPace() {
        return ActivityDataCalculator.calculatePace(lasting, distance);
    }

    public void setPace(float pace) {
        this.pace = pace;
    }

}
