/*
 * Scores how much the surrounding cells have changed by averaging several sub-scores into
 * BaseListener's running result and returning the clamped adjusted value. Only recent entries with
 * weight above 5 are classed. An entry younger than 3 minutes counts as new. An older entry whose
 * timeout is at most half the map's maximum counts as timed out when it is absent from the scan.
 * Any other older entry is an anchor and adds timeout/max.
 */
package me.dorrorix.tracking.energymanager.listeners;

import java.util.List;
import java.util.Map;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.AgingCellItem;
import me.dorrorix.tracking.util.AgingItem;

/**
 * Analyzes the changes of the recent cells collection
 * Should recognize area changes
 */
public class ChangeWatcher extends BaseListener {
    public ChangeWatcher() {
        super();
    }

    @Override
    public String getKey() {
        return "change";
    }

    @Override
    public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells, AgingCellHashMap<String, Cell> recentCells, long timestamp) {

        // The result fields live in BaseListener and persist between calls, so they are cleared
        // here. The reset value of 5 is replaced by the first added sub-score, because that value
        // is multiplied by a count of 0.
        resetResult();

        if (recentCells.size() == 0) {
            // With no recent history, this returns -100 when nothing is seen at all and 10
            // otherwise, skipping the adjustment and the clamp.
            return currentCells.size() == 0 ? -100 : 10;
        }

        if (currentCells.size() == 0) {
            addToResult(10);
        }

        int items = 0, itemsTimeouted = 0, newItems = 0;
        double oldItems = 0;

        for (Map.Entry<String, AgingItem<Cell>> agingItem : recentCells.entrySet()) {
            if (((AgingCellItem) agingItem.getValue()).getWeight() > 5) {

                // Get changes in old items
                if (agingItem.getValue().getAge() > 180000) { //older than 3 min
                    // Give low priority to items of the old wifi
                    if (agingItem.getValue().getTimeout() <= recentCells.mMaxTimeout / 2) {
                        // check if item is in current cells
                        boolean contains = false;
                        for (Cell cell : currentCells) {
                            if (cell.getKey().equals(agingItem.getValue().getValue().getKey())) {
                                contains = true;
                            }
                        }
                        if (!contains) itemsTimeouted++;
                    } else {
                        // Positive anchor
                        oldItems += (double) agingItem.getValue().getTimeout() / recentCells.mMaxTimeout;
                    }
                } else {
                    // Not older than 3 min
                    newItems++;
                }

                items++;
            }
        }

        if (newItems > 0) {
            // One new item scores 5, and two or more score 10.
            addToResult(newItems > 2 ? 10 : newItems * 5);
        }
        if (items > 0) {
            // This is the share of weighted items that are not anchors. For example, 4 items with
            // anchor fractions summing to 1.0 give (4-1)/4*10 = 7.5.
            addToResult((((items - oldItems) / items) * 10));
        }
        // One timed-out item scores 7, and two score 12. A sub-score above 10 is allowed here
        // because getAdjustedResult clamps the final value.
        if (itemsTimeouted > 0) addToResult(((itemsTimeouted - 1) * 5) + 7);

        // If no sub-score was added, the result stays 5, and the adjusted value reduces to
        // adjustment times priority, which is 0 with the defaults.
        return getAdjustedResult();
    }
}
