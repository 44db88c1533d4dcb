/*
 * Scores how much the remembered cell set is changing, and returns -100 when no cells are
 * remembered. A flat 10 is added when any cell is younger than 180000 or has a timeout of 2 or
 * less. A further ten times the share of cells not older than 1800000 is added, and the adjusted
 * total is returned.
 */
package me.dorrorix.tracking.energymanager.listeners;

import java.util.List;
import java.util.Map;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.AgingItem;

public class GSMCellChangeWatcher extends BaseListener {
	
	@Override
	public String getKey() {
		return "change";
	}

	@Override
	public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells,
			AgingCellHashMap<String, Cell> recentCells, long timestamp) {

		resetResult();

		if (recentCells.size() != 0) {
			int newItems = 0;
			int oldItems = 0;
			int removingItems = 0;
			for (Map.Entry<String, AgingItem<Cell>> entry : recentCells.entrySet()) {
				// A cell aged between 180000 and 1800000 counts as neither old nor new.
				if (entry.getValue().getAge() > 1800000L) {
					oldItems++;
				}
				if (entry.getValue().getAge() < 180000L) {
					newItems++;
				}
				if (entry.getValue().getTimeout() <= 2) {
					removingItems++;
				}				
			}

			if (newItems + removingItems> 0) addToResult(10.0);

			// For example, 4 remembered cells with 1 old adds 3/4*10 = 7.5.
			addToResult(((double) (recentCells.size() - oldItems) / recentCells.size()) * 10);
			
			return getAdjustedResult();
		}
		return -100;
	}
}
