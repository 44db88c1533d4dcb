/*
 * Returns the rounded average of the recent-cells map size, sampled once per scan-results
 * callback.
 */
package me.dorrorix.tracking.energymanager.listeners;

import java.util.List;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.AveragedLinkedList;

public class AvgRecCount extends BaseListener {


    public AvgRecCount() {
        super();
    }

    public AvgRecCount(double priority, int adjustment) {
        super(priority, adjustment);
    }

    @Override
    public String getKey() {
        return "context";
    }


    AveragedLinkedList mAvgCount = new AveragedLinkedList(5);

    @Override
    public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells, AgingCellHashMap<String, Cell> recentCells, long timestamp) {

        // The size counts every entry the aging map still holds, whether or not that entry appears
        // in the current scan.
        mAvgCount.add(recentCells.size());

        return (int) Math.round(mAvgCount.getAverage());
    }
}
