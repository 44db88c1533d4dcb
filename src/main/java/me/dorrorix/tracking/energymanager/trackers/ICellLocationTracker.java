/*
 * Contract of CellLocationTracker as used by watchers. It covers reading-interval control, access
 * to the active, last active, current and recent cells, listener registration, merge requests and
 * start/stop. BaseWatcher calls requestMergeUpdate through it.
 */
package me.dorrorix.tracking.energymanager.trackers;

import java.util.List;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;

public interface ICellLocationTracker {

	int getReadingTimeout();

	void setReadingTimeout(int readingTimeout);

	void resetReadingTimeout();

	Cell getActiveCell();

	Cell getLastActiveCell();

	AgingCellHashMap<String, Cell> getRecentCells();

	List<Cell> getCurrentCells();

	void setOnScanResultsChanged(CellLocationTracker.ScanResultsChangedCallback listener);

	void requestMergeUpdate();

	void start();

	void stop();

	boolean isRunning();

	CellLocationTracker.ILocationTrackerProvides getTrackerProvider();

}
