/*
 * Workout-level view of a persisted report and its location trace: getters for dates, duration,
 * distances, speeds, pace, energy and score, setters for duration, score, distance, type and
 * energy, and the two recomputing calls, calculateAttributes and changeActivityType. It extends
 * IPersistantObjectWithSiblings, so implementers also load and save with locations.
 */
package me.dorrorix.tracking.provider.model;

import android.content.Context;

import java.util.ArrayList;

public interface IWorkoutStatistics extends IPersistantObjectWithSiblings {
    public ArrayList<ActivityLocation> getLocations();
    public int getReportId();
    public long getDateStart();
    public long getDateEnd();
    public long getDuration();
    public int getScore();
    public int getActivityType();
    public float getDistance();
    public float getDistanceUnfiltered();
    public float getAvgSpeed();
    public float getMaxSpeed();
    public float getPace();
    public float getEnergy();
    public long getDateStartCorrection();
    public void setDuration(long duration);
    public void setScore(int score);
    public void setDistance(float distance);
    public void setActivityType(int activityType);
    public boolean isAddedManually();
    public void setEnergy(float energy);
    public void calculateAttributes();
    public void changeActivityType(int newType, Context context);
}
