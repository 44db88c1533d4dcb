package me.dorrorix.tracking.energymanager.listeners;

import java.util.LinkedList;
import java.util.List;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.AveragedLinkedList;

/**
 * Return the sum of new cells of the last measurements relative to the average current cell count
 */
public class DeltaNewCellWatcher extends BaseListener {
    public DeltaNewCellWatcher() {
        super();
    }

    public DeltaNewCellWatcher(double priority, int adjustment) {
        super(priority, adjustment);
    }

    @Override
    public String getKey() {
        return "context";
    }

    List<Integer> mNewCellCount = new LinkedList<Integer>();

    // Average of the current cell count over the last 5 scans
    AveragedLinkedList mAvgCurCount = new AveragedLinkedList(5);

    @Override
    public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells, AgingCellHashMap<String, Cell> recentCells, long timestamp) {
        int new_cell_count = 0;

        for (Cell cell : currentCells) {
            // The check runs against the map before it is updated, in the same way as AvgNewCount.
            if (!recentCells.containsKey(cell.getKey())) {
                new_cell_count++;
            }
        }

        mAvgCurCount.add(currentCells.size());
        mNewCellCount.add(new_cell_count);

        // Returns -100 until five counts exist, then sums the last four.
        if (mNewCellCount.size() < 5) {
            return -100;
        } else {
            mNewCellCount.remove(0);

            if (mAvgCurCount.getAverage() != 0) {
                // Sum of new cells relative to the average cell count
                return (int) (getSum() / mAvgCurCount.getAverage());
            } else {
                return 0;
            }
        }
    }

    private int getMax() {
        int value = 0;
        for (int l : mNewCellCount) if (l > value) value = l;
        return value;
    }

    private int getSum() {
        int value = 0;
        for (int l : mNewCellCount) value += l;
        return value;
    }
}
