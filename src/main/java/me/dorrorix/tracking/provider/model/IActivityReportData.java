/*
 * Read-only summary of one report: dates, lasting, score, ID, type, average speed and both
 * distance totals.
 */
package me.dorrorix.tracking.provider.model;

public interface IActivityReportData {
    public long getDateStart();
    public long getDateEnd();
    public long getLasting();
    public int getScore();
    public int getActivityId();
    public float getAvgSpeed();
    public float getDistanceWithHidden();
    public int getActivityType();
    public float getDistance();
}
