/*
 * Mutable holder for one tracker's location settings: an update interval in seconds, a minimum
 * distance, a sensor-switching flag, a precision level, an additional interval and the trace they
 * belong to. LocationWatcher reads the interval, the minimum distance and the switching flag when
 * it registers. It compares only the interval and the switching flag to decide whether new
 * settings need re-registration.
 */
package me.dorrorix.tracking.trackingmanager.locationtracker;

import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.trackingmanager.TrackingManager;

public class SensorSettings {

    /**
     * Set once in the constructor; no getter exposes it.
     */
    private final ActivityReport trace;
    /**
     * Starts at 0 in the constructor and is touched only by its own getter and setter.
     */
    private int additionalInterval;

    private int updateInterval;
    private boolean sensorSwitching;
    private TrackingManager.PrecisionLevel precisionLevel;
    private int minDistance;

    /**
     * The minimum distance and the precision level go through their setters; the other values are
     * assigned directly.
     */
    public SensorSettings(int updateIntervalSec, int minDistance, boolean sensorSwitching,
                          TrackingManager.PrecisionLevel precisionLevel, ActivityReport trace) {
        additionalInterval = 0;
        updateInterval = updateIntervalSec;
        setMinDistance(minDistance);
        this.sensorSwitching = sensorSwitching;
        setPrecisionLevel(precisionLevel);
        this.trace = trace;
    }

    public void setUpdateInterval(int updateIntervalSec) {
        updateInterval = updateIntervalSec;
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    public void setSensorSwitching(boolean sensorSwitching) {
        this.sensorSwitching = sensorSwitching;
    }

    public boolean isSensorSwitching() {
        return sensorSwitching;
    }

    public void setPrecisionLevel(TrackingManager.PrecisionLevel precisionLevel) {
        this.precisionLevel = precisionLevel;
    }

    public TrackingManager.PrecisionLevel getPrecisionLevel() {
        return precisionLevel;
    }

    public void recalculateGpsSettings() {

    }

    public void recalculateWifiSettings() {

    }

    public int getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(int minDistance) {
        this.minDistance = minDistance;
    }

    public int getAdditionalInterval() {
        return additionalInterval;
    }

    public void setAdditionalInterval(int additionalInterval) {
        this.additionalInterval = additionalInterval;
    }

}
