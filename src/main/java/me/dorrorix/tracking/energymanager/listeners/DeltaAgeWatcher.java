package me.dorrorix.tracking.energymanager.listeners;

import java.util.LinkedList;
import java.util.List;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;

/**
 * Sums over the last scans the time since the previous scan, weighted by recurring minus missing recent cells
 */
public class DeltaAgeWatcher extends BaseListener {


    public DeltaAgeWatcher() {
        super();
    }

    public DeltaAgeWatcher(double priority, int adjustment) {
        super(priority, adjustment);
    }

    @Override
    public String getKey() {
        return "context";
    }


    List<Long> mLinkedList = new LinkedList<Long>();
    long mLastTimeStamp = -1;

    @Override
    public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells, AgingCellHashMap<String, Cell> recentCells, long timestamp) {
        // The first call only records the timestamp, because no interval exists yet.
        if (mLastTimeStamp != -1) {

            // Calculate equation for difference between time waited and times where location was the same again

            long count = 0;
            for (Cell c : currentCells) if (recentCells.containsKey(c.getKey())) count++;

            // Elapsed time multiplied by (recurring minus missing recent cells). For example, 10 s
            // with 3 recurring out of 5 recent gives 10 * 3 - 2 * 10 = 10.
            mLinkedList.add((timestamp - mLastTimeStamp) * count - (recentCells.size() - count) * (timestamp - mLastTimeStamp));

            mLastTimeStamp = timestamp;
            // Returns -100 until five intervals are collected, then keeps a window of the last
            // four.
            if (mLinkedList.size() < 5) {
                return -100;
            } else {
                mLinkedList.remove(0);

                return getSum();
            }
        } else {
            mLastTimeStamp = timestamp;
            return -100;
        }
    }

    private int getSum() {
        int value = 0;
        // The sum is kept in an int, so large elapsed times can overflow.
        for (long l : mLinkedList) value += l;
        return value;
    }
}
