/*
 * Base class for location filters. It holds the shared list of processing locations, the indexes a
 * subclass should work on, a fire time and a priority. apply() runs the subclass's processFilter()
 * only when precondition() allows it. restartFilter() swaps in a new location list, restores the
 * fire time and empties the index list. It also raises a restarted flag that stays set only until
 * the next apply() returns.
 */
package me.dorrorix.tracking.filters;

import android.content.SharedPreferences;

import java.util.ArrayList;

import me.dorrorix.tracking.trackingmanager.locationprocessor.LocationProcessingData;

public abstract class Filter {
	/** Locations index to apply filter to. */
	protected ArrayList<Integer> locationIndexesList;
	protected ArrayList<LocationProcessingData> processingLocations;
	protected long fireTime;
	protected int repeatingTime;
	protected SharedPreferences sharedPreferences;
	protected boolean restarted = false;
	protected int priority;
	
	public Filter(ArrayList<LocationProcessingData> processingLocations, SharedPreferences sharedpreferences,
			int fireTime, int priority) {
		// Both times start from the same constructor value; repeatingTime is kept so restartFilter
		// can restore fireTime after a caller changes it.
		repeatingTime = fireTime;
		this.fireTime = fireTime;
		this.processingLocations = processingLocations;
		locationIndexesList = new ArrayList<Integer>();
		this.priority = priority;
		this.sharedPreferences = sharedpreferences;
	}
	
	/**
	 * Indexes collected for the old list are discarded because they would point into the wrong
	 * list after the swap.
	 */
	public void restartFilter(ArrayList<LocationProcessingData> processingLocations) {
		this.processingLocations = processingLocations;
		this.fireTime = repeatingTime;
		locationIndexesList = new ArrayList<Integer>();
		restarted = true;
	}
	
	public void addLocationIndex(int locationIndex) {
		locationIndexesList.add(new Integer(locationIndex));
	}
	
	public long getFireTime() {
		return fireTime;
	}
	
	public void setFireTime(long fireTime) {
		this.fireTime = fireTime;
	}
	
	/**
	 * The restarted flag is cleared even when precondition() fails, so only the first apply after
	 * a restart can see it set.
	 */
	public void apply() {
		if (precondition())
			processFilter();
		restarted = false;
	}
	
	public void clearLocationIndexesList() {
		locationIndexesList.clear();
	}
	
	public void setRepeatingTime(int repeatingTime) {
		this.repeatingTime = repeatingTime;
	}
	
	public int getRepeatingTime() {
		return repeatingTime;
	}
	
	public void setPriority(final int priority) {
		this.priority = priority;
	}
	
	public int getPriority() {
		return priority;
	}
	
	protected abstract void processFilter();
	
	/**
	 * Use this method to set up preconditions for this filter
	 * Returns whether is the situation is appropriate to run the filter
	 */
	public boolean precondition() {
		return true;
	}
}
