package me.dorrorix.tracking.energymanager.listeners;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;

/**
 * Watches if location changed since last measurements
 */
public class ContextWatcher extends BaseListener {

    public ContextWatcher() {
        super();
    }

    public ContextWatcher(double priority, int adjustment) {
        super(priority, adjustment);
    }

    @Override
    public String getKey() {
        return "context";
    }

    // Set of known cells
    private Set<String> mContextKeys = new HashSet<String>();

    // Set of context cells before the last context change
    private Set<String> mLastContextKeys = new HashSet<String>();

    private long mLastChange = -1;

    private long mLastRecentCellChange = -1;

    private boolean recentCellsAdded = false;

    @Override
    public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells, AgingCellHashMap<String, Cell> recentCells, long timestamp) {
        if (mLastChange == -1) {
            if (currentCells.size() != 0) {
                mLastContextKeys = mContextKeys;
                mContextKeys = new HashSet<String>();
                addToContextKeys(recentCells.keySet(), timestamp);
                addToContextKeys(currentCells, timestamp);
                // The first context is backdated by three minutes so that the two-minute check
                // below does not fire right away.
                mLastChange = timestamp - 180 * 1000;
                mLastRecentCellChange = timestamp;
                // The first time cells are seen, the result is "no change".
                return -10;
            }
            // No cells at all and never been in the past - hmm so no idea
            return -99;
        }

        // If context change was less than 2 minutes ago and there were no known cells in it then return 10
        if (timestamp - mLastChange < 120 * 1000) {
            if (!containsAny(mLastContextKeys, currentCells)) {
                return 10;
            }
        }

        // If the context keys were not refreshed for 5 minutes then add the recent cells to context
        if (timestamp - mLastRecentCellChange > (300 * 1000)) {
            mLastRecentCellChange = timestamp;
            mLastContextKeys = mContextKeys;
            mContextKeys = new HashSet<String>();
            addToContextKeys(recentCells.keySet(), mLastChange);
            addToContextKeys(currentCells, mLastChange);
        }


        // Check if any context key contains in the currentCells
        if (!containsAny(mContextKeys, currentCells)) {
            // No containment at all - decide if new context or sth else is wrong
            if (currentCells.size() != 0) {

                // No current cell matches the context, so the old set is kept as the last context
                // and a new context is started from this scan.
                mLastContextKeys = mContextKeys;
                mContextKeys = new HashSet<String>();
                recentCellsAdded = false;
                addToContextKeys(recentCells.keySet(), timestamp);
                addToContextKeys(currentCells, timestamp);

                // Propably change -> say yes!
                return 10;
            } else {
                // Maybe spotty screen mode was activated, but no area change happens actually
                if (recentCells.size() == 0) {
                    // Setting this back to -1 makes the next non-empty scan go through
                    // first-measurement setup again.
                    mLastChange = -1; // reset to total first measurememt
                    return -100;
                }
                return -100;
            }
        }


        // Default case
        return -10;
    }


    private boolean containsAny(Set<String> contextKeys, List<Cell> currentCells) {
        // Amount of cells that needs to be in the current Cells list to count as not changed
        int treshold = (currentCells.size() / 5) + 1;

        if (contextKeys != null)
            for (Cell cell : currentCells) {
                if (cell.hasValidKey() && contextKeys.contains(cell.getKey())) {
                    if (--treshold <= 0) return true;
                }
            }
        return false;
    }

    private void addToContextKeys(List<Cell> currentCells, long lastChange) {
        // Also records the change time, so calling this sets mLastChange.
        mLastChange = lastChange;
        for (Cell cell : currentCells) {
            if (cell.hasValidKey()) {
                mContextKeys.add(cell.getKey());
            }
        }
    }

    /**
     * The lastChange argument is ignored, so mLastChange is not changed by this overload.
     */
    private void addToContextKeys(Set<String> keys, long lastChange) {
        for (String key : keys) {
            mContextKeys.add(key);
        }
    }
}
