/*
 * Tracks, in its own aging map, cells that have stayed in recentCells for at least 120000 and
 * scores how long the visible ones have been known there. The longest stored age among visible
 * cells is capped at MAX_AGE and mapped linearly from 10, for none or newly seen, down to -10. The
 * first call only records its timestamp and returns -100, as do calls with no visible cells.
 */
package me.dorrorix.tracking.energymanager.listeners;

import java.util.List;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.AgingHashMap;
import me.dorrorix.tracking.util.AgingItem;

public class PlaceShortWatcher extends BaseListener {

	/**
	 * 600000; the map below uses 1.5 times this, 900000, as its timeout.
	 */
	private final long MAX_AGE = 10*60*1000;

	private final AgingHashMap<String, Integer> mPlaceCells = new AgingHashMap<String, Integer>(MAX_AGE*3/2);
	private long mLastLocationUpdate = -1;

	public PlaceShortWatcher(double cellCountWeight, int maxScore) {
		super(cellCountWeight, maxScore);
	}

	public PlaceShortWatcher() {
		super();
	}

	@Override
	public String getKey() {
		return "place";
	}

	@Override
	public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells,
									AgingCellHashMap<String, Cell> recentCells, long timestamp) {

		if(mLastLocationUpdate == -1) {
			mLastLocationUpdate = timestamp;
			return -100;
		}

		// Ages out stored entries using the time since the previous update, before the empty
		// check, so entries age even on scans that return early.
		mPlaceCells.removeAgedEntries(timestamp - mLastLocationUpdate);
		if (currentCells.size() == 0 && recentCells.size() == 0) return -100;

		for (AgingItem<Cell> info : recentCells.values()) {
			if(info.getAge() >= 2*60*1000) {
				// The stored entry's age is advanced by the elapsed time before putItem is called
				// for the same key.
				if(mPlaceCells.get(info.getValue().getKey()) != null)
					mPlaceCells.get(info.getValue().getKey()).incAge(timestamp - mLastLocationUpdate);
				mPlaceCells.putItem(info.getValue().getKey(), 0);
			}
		}

		mLastLocationUpdate = timestamp;

		// Remembered cells were already stored above, so this early return still updates the map
		// and timestamp.
		if (currentCells.size() == 0 && recentCells.size() > 0) {
			// nothing visible right now, only remembered cells
			return -100;
		}

		// Stays 0 when no visible cell is in the map, which yields the top score of 10.
		long m_age = 0;
		for (Cell info: currentCells) {
			if(mPlaceCells.containsKey(info.getKey())) {
				long age = mPlaceCells.get(info.getKey()).getAge();
				if(age > m_age) {
					m_age = age;
				}
			}
		}
		if(m_age > MAX_AGE) { m_age = MAX_AGE; }
		long maxScore = MAX_AGE;
		// For example, m_age 150000 gives (450000/600000)*20-10 = 5, and 100000 gives 6.67,
		// truncated to 6.
		return (int) (((double)(maxScore - m_age)/maxScore)*20 - 10);
	}
}
