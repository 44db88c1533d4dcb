/*
 * Reports a smoothed count of the cells seen in each scan. Every callback adds the current scan's
 * size to an AveragedLinkedList and returns that list's average rounded to an int.
 */
package me.dorrorix.tracking.energymanager.listeners;

import java.util.List;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.AveragedLinkedList;

public class AvgCurCount extends BaseListener {


    public AvgCurCount() {
        super();
    }

    public AvgCurCount(double priority, int adjustment) {
        super(priority, adjustment);
    }

    @Override
    public String getKey() {
        return "context";
    }


    AveragedLinkedList mAvgCellCount = new AveragedLinkedList(5);

    @Override
    public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells, AgingCellHashMap<String, Cell> recentCells, long timestamp) {


        mAvgCellCount.add(currentCells.size());


        // Math.round rounds halves up, so an average of 2.5 returns 3. An empty scan still adds a
        // 0 sample and pulls the average down.
        return (int) Math.round(mAvgCellCount.getAverage());

    }
}
