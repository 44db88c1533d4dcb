/*
 * Scores a scan by how strongly its visible cells match a known place in the Places content
 * provider. It queries rows whose bssid equals any visible cell key, ordered by score descending,
 * and reads only the first, highest score. It caps that score at 50 and adds (50 - score)/50*10 to
 * the result, so a strong place match lowers the value. With no visible cells it returns -100.
 */
package me.dorrorix.tracking.energymanager.listeners;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.List;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.util.AgingCellHashMap;

public class PlaceWatcher extends BaseListener {

	private final ContentResolver mContentResolver;

	public PlaceWatcher(final ContentResolver contentResolver) {
		this.mContentResolver = contentResolver;
	}	
	
	public PlaceWatcher(final ContentResolver contentResolver, double cellCountWeight, int maxScore) {
		super(cellCountWeight, maxScore);
		this.mContentResolver = contentResolver;
	}	

	@Override
	public String getKey() {
		return "place";
	}

	@Override
	public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells, 
			AgingCellHashMap<String, Cell> recentCells, long timestamp) {
		
		resetResult();
		
		if (currentCells.size() == 0) return -100;
		
		// Builds one "?" placeholder per cell, with the keys bound as selection arguments instead
		// of being written into the SQL text.
		StringBuilder ids = new StringBuilder();
		String[] args = new String[currentCells.size()];
		int i = 0;
		for(Cell item : currentCells) {
			ids.append("?,");
			args[i++] = item.getKey();
		}
		// Drops the trailing comma, e.g. "?,?,?," becomes "?,?,?"; the empty-list return above
		// guarantees there is one to remove.
		ids.deleteCharAt(ids.length() - 1);

		Cursor cursor = mContentResolver.query(
				ActivityContract.Places.CONTENT_URI, null, 
				"bssid IN (" + ids.toString() +  ")", 
				args, 
				"score desc");

		int totalPlaceScore = 0;
		// With no matching row the score stays 0, giving the full 10.
		if(cursor.moveToFirst()) {
			int scoreCol = cursor.getColumnIndex("score");				
			totalPlaceScore += cursor.getInt(scoreCol);
		}
		cursor.close();	
		
		int maxPlaceScore = 50;
		if(totalPlaceScore > maxPlaceScore) totalPlaceScore = maxPlaceScore;

		// For example, a top score of 20 adds 30/50*10 = 6.0, and any score of 50 or more adds 0.
		addToResult(((double) (maxPlaceScore - totalPlaceScore) / maxPlaceScore)*10);
		
		return getAdjustedResult();
	}
}
