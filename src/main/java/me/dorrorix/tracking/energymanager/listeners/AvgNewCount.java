/*
 * Counts the cells in the current scan whose keys the recent-cells map does not hold at call time.
 * Each count is added to an AveragedLinkedList, and the average is returned rounded to an int.
 */
package me.dorrorix.tracking.energymanager.listeners;

import java.util.List;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.AveragedLinkedList;

/**
 * Counts the number of new cells since last measurement and averages over last 5 measurements
 */
public class AvgNewCount extends BaseListener {

    public AvgNewCount() {
        super();
    }

    public AvgNewCount(double priority, int adjustment) {
        super(priority, adjustment);
    }

    @Override
    public String getKey() {
        return "context";
    }


    AveragedLinkedList mAvgCount = new AveragedLinkedList(5);

    @Override
    public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells, AgingCellHashMap<String, Cell> recentCells, long timestamp) {
        int new_cell_count = 0;

        for (Cell cell : currentCells) {
            // Only the key is compared. For example, 4 current cells of which 1 key is already in
            // recentCells give a count of 3. Cells already present in the map add nothing.
            if (!recentCells.containsKey(cell.getKey())) {
                new_cell_count++;
            }
        }

        mAvgCount.add(new_cell_count);

        return (int) Math.round(mAvgCount.getAverage());
    }

}
