/*
 * Reports the index of a location once per-turn or full filter processing has finished.
 */
package me.dorrorix.tracking.trackingmanager.locationprocessor;

public interface ILocationProcessorCallback {
    void onProcessingFiltersOnTurnFinished(LocationProcessingData processingLocation, int locationIndex);
    void onProcessingFiltersAllFinished(int locationIndex);
}
