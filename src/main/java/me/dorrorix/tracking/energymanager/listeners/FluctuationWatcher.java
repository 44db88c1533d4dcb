/*
 * Scores signal fluctuation as the integer mean of the absolute level differences between each
 * visible cell and its remembered copy in recentCells. A cell counts only when the remembered copy
 * exists and both copies are valid, and the score is 0 when no cell qualifies.
 */
package me.dorrorix.tracking.energymanager.listeners;

import java.util.List;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;

public class FluctuationWatcher extends BaseListener {

	public FluctuationWatcher(double cellCountWeight, int maxScore) {
		super(cellCountWeight, maxScore);
	}


	@Override
	public String getKey() {
		return "fluct";
	}

	@Override
	public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells,
			AgingCellHashMap<String, Cell> recentCells, long timestamp) {

		resetResult();

		int fluctuation = 0;
		int count = 0;
		for (Cell info:currentCells) {			
			Cell cellInfo = recentCells.getItem(info.getKey());
			if (cellInfo != null && cellInfo.isValid() && info.isValid()) {
				fluctuation += Math.abs(cellInfo.getLevel() - info.getLevel());
				count++;
			}			
		}

		// Integer division truncates, e.g. differences of 3 and 4 give 7/2 = 3.
		addToResult(count!=0?fluctuation/count:0);
		return getResult();
	}

}
