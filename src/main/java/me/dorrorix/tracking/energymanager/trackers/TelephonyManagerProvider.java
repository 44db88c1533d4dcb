/*
 * Supplies neighbouring-cell readings from TelephonyManager to CellLocationTracker. requestUpdate
 * reads the neighbour list synchronously while holding a repeatable screen wake lock and retries
 * when the list is empty. On success it fires the tracker callback with the current time.
 * getUpdateResult then wraps that list as Cell objects, queues a GSMCells row for each one and
 * clears the list, so each reading is consumed once.
 */
package me.dorrorix.tracking.energymanager.trackers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.Handler;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.energymanager.trackers.model.CellLocationProvider;
import me.dorrorix.tracking.energymanager.trackers.model.NeighboringCellInfoProvider;
import me.dorrorix.tracking.mixins.IRepeatableScreenWakeLockProvider;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.util.ContentResolverHelper;
import me.dorrorix.util.TimeHelper;

public class TelephonyManagerProvider implements CellLocationTracker.ILocationTrackerProvides {

	private final TelephonyManager mTelephonyManager;
	private final ContentResolver mContentResolver;
	private final IRepeatableScreenWakeLockProvider mMRepeatableScreenWakeLock;
	List<NeighboringCellInfo> mCurrentCells;
	List<NeighboringCellInfo> mLastCells;
	private CellLocationTracker.ILocationTrackerCallback mLocationTrackerListener;
	/**
	 * Created with the constructing thread's Looper, and the 400 ms retries run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Counts retries after empty reads and is set back to zero when the retries run out.
	 */
	int attempts = 0;

	public TelephonyManagerProvider(TelephonyManager tel, IRepeatableScreenWakeLockProvider repeatableScreenWakeLock, ContentResolver contentResolver) {
		mTelephonyManager = tel;
		mMRepeatableScreenWakeLock = repeatableScreenWakeLock;
		mContentResolver = contentResolver;
	}

	@Override
	public boolean requestUpdate() {
		mMRepeatableScreenWakeLock.acquire();
		mCurrentCells = mTelephonyManager.getNeighboringCellInfo();
		// On a non-empty list the wake lock is released before the callback, which posts the
		// tracker's update task.
		if (mCurrentCells != null && mCurrentCells.size() != 0) {
			mMRepeatableScreenWakeLock.release();
			if (mLocationTrackerListener != null) {
				mLocationTrackerListener
						.onLocationUpdateAvailable(TimeHelper.currentTimeMillis());
			}
		} else {
			// Because of the post-increment, retries happen while the count is 0 to 9. So ten
			// retries, 400 ms apart, follow an empty first read before the provider gives up, and
			// each retry acquires the wake lock again.
			if (attempts++ < 10) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						requestUpdate();
					}
				}, 400);
			} else {
				attempts = 0;
				mMRepeatableScreenWakeLock.release();
			}
		}
		// Always true, so CellLocationTracker never schedules its own retry from
		// requestUpdateTask, and readings that never arrive are left to its timeout watcher.
		return true;
	}

	@Override
	public void onStartTracking() {
	}

	@Override
	public void onStopTracking() {
	}

	@Override
	public void setOnLocationUpdateAvailable(CellLocationTracker.ILocationTrackerCallback listener) {
		this.mLocationTrackerListener = listener;
	}

	@Override
	public Cell getActiveCell() {
		// Returns null when there is no cell location or its key is not valid.
		if (mTelephonyManager.getCellLocation() != null) {
			Cell cell = new CellLocationProvider(mTelephonyManager.getCellLocation()); 
			if (cell.hasValidKey()) {
				return cell;
			}
		}
		return null;
	}

	@Override
	public List<Cell> getUpdateResult() {
		// Needs mCurrentCells from a successful requestUpdate; the list is set to null below, so a
		// second call for the same reading has no list.
		List<Cell> result = new ArrayList<Cell>(mCurrentCells.size());

		long timestamp = TimeHelper.currentTimeMillis();
		for (NeighboringCellInfo info : mCurrentCells) {
			result.add(new NeighboringCellInfoProvider(info));
			// Rows are queued only when a resolver was given, and they all share one timestamp for
			// this reading.
			if (mContentResolver != null) {
				ContentResolverHelper crh = ContentResolverHelper
						.getInstance(mContentResolver);
				crh.addOperation(ContentProviderOperation.newInsert(
						ActivityContract.GSMCells.CONTENT_URI).withValues(
						ActivityContract.GSMCells.buildGSMCellsValues(info,
								timestamp)).build());
			}
		}
		mLastCells = mCurrentCells;
		mCurrentCells = null;

		return result;
	}

	/**
	 * Fills in a key for a single keyless cell using the previous scan. Example: old keys A, B and
	 * C, with current keys A and B plus one keyless cell, leave {C}, so that cell gets key C.
	 * Nothing changes with more than one keyless cell, or with zero or several candidate keys.
	 */
	protected void adjustCurrentCells(List<Cell> current, List<Cell> old) {
		int invalid = 0;
		Cell invalidCell = null;
		for (Cell c: current) {
			if (!c.hasValidKey()) {
				invalid++;
				invalidCell = c;
			}
		}
		
		if (invalid == 1) {
			Set<String> cidSet = new HashSet<String>();
			for (Cell c: old) {
				if (c.hasValidKey()) 
					cidSet.add(c.getKey());
			}
			
			for (Cell c: current) {
				if (c.hasValidKey()) {
					cidSet.remove(c.getKey());
				}
			}
			
			if (cidSet.size() == 1 && invalidCell != null) {
				invalidCell.setKey(cidSet.toArray(new String[0])[0]);
			}
		}
	}
}
