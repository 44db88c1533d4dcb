/*
 * Turns each scan delivered by a CellLocationTracker into a watcher state. onScanResultsChanged
 * asks every registered BaseListener for a result and collects the keyed, known ones into a row
 * and a map. The overridable calculateState reduces that map to one state, which setState reports
 * to the WatcherStateChangedCallback. A differing state is accepted only on a later scan, after a
 * merge update has been requested from the tracker. When the is_annotating preference is on, the
 * row is queued for insertion at the subclass's getContentUri.
 */
package me.dorrorix.tracking.energymanager.trackers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dorrorix.tracking.energymanager.listeners.BaseListener;
import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.ContentResolverHelper;
import me.dorrorix.util.TimeHelper;

public abstract class BaseWatcher
		implements CellLocationTracker.ScanResultsChangedCallback, IBaseWatcher {

	private static final String TAG = BaseWatcher.class.getSimpleName();
	int mt = 0;
	/**
	 * Time of the latest setState call; it starts at construction time and is refreshed even when
	 * the value is unchanged.
	 */
	private long mLastChange = TimeHelper.currentTimeMillis();
	/**
	 * Stays NO_DATA until the first scan is processed.
	 */
	private int mStateValue = WatcherState.NO_DATA;
	private WatcherStateChangedCallback mParent;
	protected ContentResolver mResolver;
	protected Context mContext;
	private final SharedPreferences mPreferences;
	protected List<BaseListener> mListeners;
	protected ICellLocationTracker mLocationTracker;

	public BaseWatcher(ContentResolver resolver, Context context, SharedPreferences preferences) {
		this.mResolver = resolver;
		this.mContext = context;
		this.mPreferences = preferences;
	}

	public void setStateChangedCallback(WatcherStateChangedCallback parent) {
		this.mParent = parent;
	}

	public WatcherStateChangedCallback getStateChangedCallback() {
		return this.mParent;
	}

	/**
	 * Must run before any scan arrives, because mListeners is created here and both
	 * onScanResultsChanged and subclass onCreate methods use it.
	 */
	public void onCreate() {
		mListeners = new ArrayList<BaseListener>();
	}

	public void onDestroy() {
		mListeners.clear();
	}

	/**
	 * The callback gets the new value before mLastChange moves, and it fires on every call, even
	 * when the state did not change.
	 */
	protected void setState(int state) {
		this.mStateValue = state;
		if (this.mParent != null) {
			this.mParent.onWatcherStateChanged(getState());
		}
		this.mLastChange = TimeHelper.currentTimeMillis();
	}
	
	public int getState() {
		return this.mStateValue;
	}

	/**
	 * True right after a state was accepted. A following differing state then only triggers a
	 * merge update and clears this flag, so the change is taken on the next scan. Example: with
	 * state 5, scans yielding 10 and then 10 again make the first 10 request a merge and the
	 * second one set 10.
	 */
	private boolean mFirstStateChange = false;

	@Override
	public int onScanResultsChanged(
		Cell activeCell, Cell lastActiveCell, List<Cell> currentCells,
		AgingCellHashMap<String, Cell> recentCells, long timestamp
	) {
		// When both cell lists are missing or both are empty, listeners are skipped, the state
		// becomes NO_DATA, no row is written and -1 is returned.
		if (currentCells == null || recentCells == null ||
			(currentCells.size() == 0 && recentCells.size() == 0)) {
			setState(WatcherState.NO_DATA);
			return -1;
		}

		ContentValues values = new ContentValues();
		values.put("timestamp", timestamp);
		values.put("time", TimeHelper.getCurrentTimeMillisFormatted(timestamp));
		int newState;
		
		Map<String, Integer> listenersResults = new HashMap<String, Integer>();
		for (BaseListener l : mListeners) {
			int result = l.onScanResultsChanged(activeCell, lastActiveCell, currentCells, recentCells, timestamp);
			// Listeners without a key, or that return UNKNOWN, are left out of both the stored row
			// and the average.
			if (l.getKey() != null && result != WatcherState.UNKNOWN) {
				values.put(l.getKey(), result);
				listenersResults.put(l.getKey(), result);
			}
		}

		newState = calculateState(listenersResults, activeCell, lastActiveCell, currentCells, recentCells, timestamp);
		
		if (newState != getState() && mFirstStateChange) {
			// mLocationTracker must have been set through setLocationTracker before this path
			// runs.
			mLocationTracker.requestMergeUpdate();
			mFirstStateChange = false;
		} else {
			setState(newState);
			mFirstStateChange = true;
		}

		// The preference defaults to false, so nothing is written until it is turned on. The
		// insert is only queued through the shared ContentResolverHelper, not applied here.
		if (mPreferences.getBoolean("is_annotating", false) && mResolver != null) {
			ContentResolverHelper crh = ContentResolverHelper.getInstance(this.mResolver);
			crh.addOperation(ContentProviderOperation.newInsert(getContentUri()).withValues(values).build());
		}
		return 0;
	}

	protected int calculateState(Map<String, Integer> listenersResults, 
		Cell activeCell, Cell lastActiveCell, List<Cell> currentCells,
		AgingCellHashMap<String, Cell> recentCells, long timestamp
		) {
		// Averages the listener results with integer division, e.g. 10 and -5 give 5 / 2 = 2. A
		// zero sum, which includes an empty map, yields UNKNOWN and so never divides by zero.
		int sum = 0;
		for (Map.Entry<String, Integer> entry : listenersResults.entrySet()) {
			sum += entry.getValue();
		}
		return sum != 0 ? sum / listenersResults.size() : WatcherState.UNKNOWN;
	}

	public class WatcherState {
		public static final int LOW_INACTIVE = -5;
		public static final int LOW_ACTIVE = 5;
		public static final int HIGH_INACTIVE = -10;
		public static final int HIGH_ACTIVE = 10;
		public static final int NO_DATA = -99;
		public static final int UNKNOWN = -100;
	}

	public void setLocationTracker(ICellLocationTracker mWifiLocationTracker) {
		this.mLocationTracker = mWifiLocationTracker;
	}

	public interface WatcherStateChangedCallback {
		public void onWatcherStateChanged(int newState);
	}

	/**
	 * Target table for the annotation rows that onScanResultsChanged inserts.
	 */
	protected abstract Uri getContentUri();
}
