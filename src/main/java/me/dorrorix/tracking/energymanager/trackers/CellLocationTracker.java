/*
 * Drives periodic cell scans through a pluggable ILocationTrackerProvides on one Handler.
 * requestUpdateTask asks the provider for a reading, and the provider answers through the callback
 * installed by start, which records the timestamp and posts onLocationUpdateAvailableTask. That
 * task pulls the cells and hands them, with the active, last active and recent cells, to every
 * ScanResultsChangedCallback. It then ages the recent-cell map and schedules the next request
 * after mReadingTimeout. A TimeoutWatcher over CELL_TIMEOUT also schedules requests when no update
 * arrives in that window.
 */
package me.dorrorix.tracking.energymanager.trackers;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.mixins.TimeoutWatcher;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.IRunnable;

public class CellLocationTracker implements IRunnable, ICellLocationTracker {


	/**
	 * Reading intervals in milliseconds; the base is one minute, and the long ones are two and
	 * four minutes.
	 */
	public static final int VERY_SHORT_READING_TIMEOUT = 5 * 1000;
	public static final int SHORT_READING_TIMEOUT = 15 * 1000;
	public static final int BASE_READING_TIMEOUT = 60 * 1000;
	public static final int MEDIUM_READING_TIMEOUT = BASE_READING_TIMEOUT;
	public static final int LONG_READING_TIMEOUT = 2 * BASE_READING_TIMEOUT;
	public static final int VERY_LONG_READING_TIMEOUT = 4 * BASE_READING_TIMEOUT;
	
	protected int mReadingTimeout = BASE_READING_TIMEOUT;

	public int getReadingTimeout() {
		return mReadingTimeout;
	}

	public void setReadingTimeout(int readingTimeout) {
		mReadingTimeout = readingTimeout;
	}

	public void resetReadingTimeout() {
		mReadingTimeout = BASE_READING_TIMEOUT;
	}

	/**
	 * Three minutes, used both as the age limit of the recent-cell map and as the TimeoutWatcher
	 * window.
	 */
	private final int CELL_TIMEOUT = 180 * 1000;
	protected AgingCellHashMap<String, Cell> mRecentCells = new AgingCellHashMap<String, Cell>(CELL_TIMEOUT);
	protected List<Cell> mCurrentCells = new ArrayList<Cell>();
	protected Cell mActiveCell;

	public Cell getActiveCell() {
		return mActiveCell;
	}

	public Cell getLastActiveCell() {
		return mLastActiveCell;
	}

	public AgingCellHashMap<String, Cell> getRecentCells() {
		return mRecentCells;
	}

	public List<Cell> getCurrentCells() {
		return mCurrentCells;
	}

	protected Cell mLastActiveCell;
	/**
	 * Timestamps of the previous and latest provider updates; their difference is the elapsed time
	 * used for ageing and scheduling.
	 */
	private long mLastLocationUpdate;
	private long mThisLocationUpdate;
	private final List<ScanResultsChangedCallback> mListeners = new ArrayList<ScanResultsChangedCallback>();
	private boolean mMergeUpdate = false;

	/**
	 * Listeners accumulate, duplicates included, and passing null removes all of them.
	 */
	public void setOnScanResultsChanged(ScanResultsChangedCallback listener) {
		if (listener != null) {
			mListeners.add(listener);
		} else {
			mListeners.clear();
		}
	}

	/**
	 * The flag is read by the next delivered update, and the request is posted at once instead of
	 * waiting for the reading interval.
	 */
	public void requestMergeUpdate() {
		this.mMergeUpdate = true;
		mHandler.post(requestUpdateTask);
	}

	/**
	 * If the provider reports that no reading was started, a retry is scheduled after the reading
	 * interval; otherwise the next step is left to the provider callback.
	 */
	public Runnable requestUpdateTask = new Runnable() {
        public void run() {
           if (!mTrackerProvider.requestUpdate()) {
                scheduleNextUpdate(mReadingTimeout);
            }
        }
    };

	public Runnable onLocationUpdateAvailableTask = new Runnable() {
		private int mZeroUpdateRepeat;

		public void run() {
			// Any delivered update restarts the watchdog window.
			mTimeoutWatcher.reset();
			List<Cell> tmp = mTrackerProvider.getUpdateResult();

			mActiveCell = mTrackerProvider.getActiveCell();
			// an empty scan is retried a few times before it replaces a non-empty one
			if (tmp.size() == 0 && mCurrentCells.size() > 0 && mZeroUpdateRepeat < 3) {
				// Example: with four cells held, three empty scans in a row each trigger an
				// immediate new request, and a fourth empty scan replaces the list. The counter
				// resets only once a non-empty scan arrives.
				mZeroUpdateRepeat++;
				mHandler.post(requestUpdateTask);
				return;
			}
			// A pending merge request is consumed by this one update.
			if (mMergeUpdate) {
				mCurrentCells = mergeCells(mCurrentCells, tmp);
				mMergeUpdate = false;
			}
			mCurrentCells = tmp;

			if (mCurrentCells.size() > 0) {
				mZeroUpdateRepeat = 0;
			}
				
			// Listeners run before updateRecentCells, so they see the recent map and the last
			// active cell as they stood before this scan.
			for (ScanResultsChangedCallback listener : mListeners) {
				listener.onScanResultsChanged(mActiveCell, mLastActiveCell, mCurrentCells, mRecentCells, mThisLocationUpdate);
			}

			updateRecentCells();
			
			scheduleNextUpdate(mReadingTimeout);
		}

		// Logs each cell's key and level, plus its age and timeout when it is already in the
		// recent map.
		private void printLog(List<Cell> cells) {
			if (cells != null) {
				Log.d(TAG, "count: " + cells.size());
				for (Cell c : cells) {
					if (mRecentCells.get(c.getKey()) != null) {
						Log.d(TAG, c.getKey() + ", " + c.getLevel() + ": " + mRecentCells.get(c.getKey()).getAge() + ", " +
								mRecentCells.get(c.getKey()).getTimeout());
					} else {
						Log.d(TAG, c.getKey() + ", " + c.getLevel());
					}
				}
			}
		}

		private List<Cell> mergeCells(List<Cell> mCurrentCells, List<Cell> tmp) {
			return tmp;
		}
	};
	
	protected static final String TAG = CellLocationTracker.class.getSimpleName();
	private boolean mIsRunning = false;
	protected ILocationTrackerProvides mTrackerProvider;
	private final Handler mHandler;
	private final TimeoutWatcher mTimeoutWatcher;

	public CellLocationTracker(ILocationTrackerProvides trackerAdapter, Handler handler) {
		this.mTrackerProvider = trackerAdapter;
		this.mHandler = handler;
		// On expiry the watcher schedules a request and re-arms itself, so the window keeps
		// repeating until stop releases it.
		mTimeoutWatcher = new TimeoutWatcher(mHandler, CELL_TIMEOUT, new TimeoutWatcher.ITimeoutWatcherCallback() {
			public void onTimeoutExpired() {
			    scheduleNextUpdate(mReadingTimeout);
			    mTimeoutWatcher.acquire();
			}
		});
	}

	public interface ScanResultsChangedCallback {
		int onScanResultsChanged(Cell activeCell, Cell lastActiveCell,
                List<Cell> currentCells,
                AgingCellHashMap<String, Cell> recentCells, long timestamp);
	}
	
	/**
	 * The mIsRunning guard keeps repeated calls from registering twice; the first request is
	 * posted right away.
	 */
	public void start() {
		if (!mIsRunning) {
			mTrackerProvider.setOnLocationUpdateAvailable(new ILocationTrackerCallback() {
				public void onLocationUpdateAvailable(long timestamp) {
					// Keeps the previous timestamp so the gap between the last two updates can be
					// computed.
					mLastLocationUpdate = mThisLocationUpdate;
					mThisLocationUpdate = timestamp;
					mHandler.post(onLocationUpdateAvailableTask);
				}
			});
			mTrackerProvider.onStartTracking();
			mHandler.post(requestUpdateTask);
			mTimeoutWatcher.acquire();
			mIsRunning = true;
		}
	}
	
	/**
	 * Unhooks the provider callback, the watchdog and both queued tasks before telling the
	 * provider to stop.
	 */
	public void stop() {
		if (mIsRunning) {
			mTrackerProvider.setOnLocationUpdateAvailable(null);
			mTimeoutWatcher.release();
			mHandler.removeCallbacks(requestUpdateTask);
			mHandler.removeCallbacks(onLocationUpdateAvailableTask);
			mTrackerProvider.onStopTracking();
			mIsRunning = false;
		}
	}

	private void updateRecentCells() {
		// Example: updates at 1,000 and 61,000 ms pass 60,000 ms to the map, and the same gap is
		// added to the age of each cell seen again.
		mRecentCells.removeAgedEntries(mThisLocationUpdate - mLastLocationUpdate);

		if (mCurrentCells != null) {
			for (Cell info : mCurrentCells) {
				// Invalid cells never enter the recent map.
				if (!info.isValid())
					continue;
				
				if (mRecentCells.get(info.getKey()) != null) {
					mRecentCells.get(info.getKey()).incAge(
							mThisLocationUpdate - mLastLocationUpdate);
				}
				mRecentCells.putItem(info.getKey(), info);
			}
		}
		
		// mLastActiveCell only moves to a valid active cell, so it keeps the last valid one while
		// the current cell is null or invalid.
		if (mActiveCell != null && mActiveCell.isValid()) {
			mLastActiveCell = mActiveCell;
		}
	}

	protected void scheduleNextUpdate(long time) {
		// When the last two updates came closer together than the reading interval, such as 20 s
		// apart with a 60 s interval, a pending request is dropped first so only the new delay
		// applies. Otherwise any queued request stays alongside the new one.
		if ((mThisLocationUpdate - mLastLocationUpdate) < mReadingTimeout) {
			mHandler.removeCallbacks(requestUpdateTask);
		}
		mHandler.postDelayed(requestUpdateTask, time);
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	public ILocationTrackerProvides getTrackerProvider() {
		return mTrackerProvider;
	}

	public interface ILocationTrackerProvides {
		/**
		 * A false result means no reading was started, and the tracker then retries after the
		 * reading interval.
		 */
		boolean requestUpdate();

		void onStartTracking();

		void onStopTracking();

		void setOnLocationUpdateAvailable(ILocationTrackerCallback listener);

		/**
		 * Called after the update callback fires, to fetch the cells of that reading.
		 */
		List<Cell> getUpdateResult();

		Cell getActiveCell();
	}

	public interface ILocationTrackerCallback {
		public void onLocationUpdateAvailable(long timestamp);
	}
}
