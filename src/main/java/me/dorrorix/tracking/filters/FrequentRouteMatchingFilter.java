/*
 * Filter whose processFilter does nothing, so apply() on it only clears the inherited restarted
 * flag; the constructor just forwards its arguments to Filter.
 */
package me.dorrorix.tracking.filters;

import android.content.SharedPreferences;

import java.util.ArrayList;

import me.dorrorix.tracking.trackingmanager.locationprocessor.LocationProcessingData;

public class FrequentRouteMatchingFilter extends Filter {

	public FrequentRouteMatchingFilter(ArrayList<LocationProcessingData> processingLocations,
			SharedPreferences sharedpreferences, int fireTime, int priority) {
		super(processingLocations, sharedpreferences, fireTime, priority);
	}

	@Override
	protected void processFilter() {
	}

}
