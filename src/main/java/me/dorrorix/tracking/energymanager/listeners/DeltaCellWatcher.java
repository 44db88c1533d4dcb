/*
 * Tracks how the gap between the recent-map size and the current-scan size shifts over time. Each
 * call appends that gap, or 0 while the truncated average of current-cell counts is 0. Until five
 * samples exist the result is -100. After that the oldest sample is dropped and the method returns
 * ten times the absolute difference between the oldest and newest of the remaining four.
 */
package me.dorrorix.tracking.energymanager.listeners;

import java.util.LinkedList;
import java.util.List;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.AveragedLinkedList;

public class DeltaCellWatcher extends BaseListener {
    public DeltaCellWatcher() {
        super();
    }

    public DeltaCellWatcher(double priority, int adjustment) {
        super(priority, adjustment);
    }

    @Override
    public String getKey() {
        return "context";
    }

    List<double[]> mLinkedList = new LinkedList<double[]>();

    AveragedLinkedList mAvgCurrentCells = new AveragedLinkedList(5);
    AveragedLinkedList mAvgRecentCells = new AveragedLinkedList(5);


    @Override
    public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells, AgingCellHashMap<String, Cell> recentCells, long timestamp) {
        mAvgCurrentCells.add(currentCells.size());
        mAvgRecentCells.add(recentCells.size());

        // The cast truncates, so an average below 1, such as 0.8, counts as zero and records a gap
        // of 0.
        if ((int) mAvgCurrentCells.getAverage() != 0) {
            // For example, 12 recent cells and 8 current cells record a gap of 4.
            mLinkedList.add(new double[]{recentCells.size() - currentCells.size()});
        } else {
            mLinkedList.add(new double[]{0});
        }

        if (mLinkedList.size() < 5) {
            return -100;
        } else {
            // After removal four entries remain at indices 0 to 3. For example, gaps of 4 and then
            // 1 return |4-1|*10 = 30.
            mLinkedList.remove(0);
            // Difference between the oldest and the newest entry
            return (int) Math.abs(((mLinkedList.get(0)[0] - mLinkedList.get(3)[0]) * 10));
        }
    }

}
