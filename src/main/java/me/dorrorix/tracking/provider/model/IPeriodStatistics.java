/*
 * Read-only figures for a period: score, distance, speed, energy, lasting, pace, and the
 * recommendation with its availability.
 */
package me.dorrorix.tracking.provider.model;

public interface IPeriodStatistics {
    public int   getScore();
    public float getDistance();
    public float getAvgSpeed();
    public float getEnergy();
    public long  getLasting();
    public float getPace();
    public int   getRecommendation();
    public ActivityReport.RecommendationAvailibility getRecommendationAvailibility();
}
