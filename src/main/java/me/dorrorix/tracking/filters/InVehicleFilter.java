/*
 * Decides from speed whether the user is in a vehicle by moving a probability in 0.2 steps clamped
 * to [0, 1], using state kept across apply calls. Rising above 0.1 records a boarding index.
 * Reaching 0.5 marks every location back to that index, or back to just after the last walking
 * index after a pause, as in vehicle. resolveStillInVehicle ends that pause state once over a
 * minute of sure walking has built up.
 */
package me.dorrorix.tracking.filters;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.trackingmanager.locationprocessor.LocationProcessingData;
import me.dorrorix.util.ActivityLocationFlagsHelper;

public class InVehicleFilter extends Filter {
	private float inVehicleProbability = 0;
	private boolean inVehicle10 = false;
	private boolean inVehicle50 = false;
	
	private int getOnVehicleIndex; // locationIndex
	
	private final int lastLocationIndex = -1;
	private boolean stillInVehicle;
	private int lastWalkingLocationIndex = -1;

	private int walkingTime = 0;
	private ActivityLocation lastLocation = null;
	
	/** Whether the in-vehicle probability has reached the vehicle threshold. */
	private boolean wasInVehicle;

	public InVehicleFilter(ArrayList<LocationProcessingData> processingLocations, SharedPreferences sharedpreferences,
			int fireTime, int priority) {
		super(processingLocations, sharedpreferences, fireTime, priority);
	
		stillInVehicle = false;
		wasInVehicle = false;
	}

	@Override
	protected void processFilter() {
		for (Integer i : locationIndexesList) {
			LocationProcessingData data = processingLocations.get(i);
			ActivityLocation l = data.getProcessedLocation();
			
			// Falls back to the average speed when the fix carries no speed of its own.
			float speed;
			if (l.hasSpeed())
				speed = l.getSpeed();
			else
				speed = l.getAverageSpeed();

			float deltaP;
			// Speeds are read as Location speeds, in metres per second. From zero, three fast
			// fixes give 0.2, 0.4 and about 0.6: the first crosses 0.1 and the third reaches 0.5.
			if (speed > 4.5f)
				deltaP = 0.2f;
			else
				deltaP = -0.2f;
			
			inVehicleProbability += deltaP;
			inVehicleProbability = Math.min(inVehicleProbability, 1);
			inVehicleProbability = Math.max(inVehicleProbability, 0);
			
			if (!inVehicle10 && inVehicleProbability > 0.1f) {
				getOnVehicleIndex = i.intValue();
				inVehicle10 = true;
			}
			
			// With 0.2 steps, a value below 0.1 means the probability has dropped back to about
			// zero.
			if (inVehicleProbability < 0.1f) {
				inVehicle10 = false;
				if (wasInVehicle) {
					wasInVehicle = false;
					stillInVehicle = true;
					// zero walking time since now still in vehicle.
					walkingTime = 0;
				} else if (!stillInVehicle) {
					lastWalkingLocationIndex = i.intValue();
				}
			}
				
			// For example, with boarding at index 7 and 0.5 reached at 9, indexes 7 to 9 are
			// marked and the update count is 2.
			if (!inVehicle50 && inVehicleProbability >= 0.5f) {
				data.setNumberOfUpdate(i.intValue() - getOnVehicleIndex);
				for (int j = getOnVehicleIndex; j <= i.intValue(); j++)
					processingLocations.get(j).setInVehicle(true);
				inVehicle50 = true;

				// vehicle arrived
				wasInVehicle = true;
				// After a pause, the backfill runs from after the last walking index instead. With
				// that index at 3 and i at 12, indexes 4 to 12 are marked and the count is 8.
				if (stillInVehicle) {
					data.setNumberOfUpdate(i.intValue() - lastWalkingLocationIndex - 1);
					for (int k = lastWalkingLocationIndex + 1; k <= i.intValue(); k++)
						processingLocations.get(k).setInVehicle(true);
					stillInVehicle = false;
				}
			}
			if (inVehicleProbability < 0.5f)
				inVehicle50 = false;
			Log.d("inveh", speed + " | " + inVehicleProbability);
			
			processingLocations.get(i).setInVehicle(inVehicleProbability >= 0.5f);
			processingLocations.get(i).setNotInVehicleSurely(inVehicleProbability < 0.1f);
			
	        // lastLocation is updated only after this call, so the walking time measures the gap
	        // from the previous fix.
	        resolveStillInVehicle(lastLocation, data);
			lastLocation = l;
		}
	}
	
	@Override
	public boolean precondition() {
		return true;
	}
	
    private void resolveStillInVehicle(ActivityLocation last, LocationProcessingData data) {
        ActivityLocation l = data.getProcessedLocation();
        if (data.isNotInVehicleSurely()) {
            // Walking time grows only during a run that does not follow a restart and only for
            // fixes without the IN_VEHICLE flag; any fix that is not surely out of a vehicle
            // resets it.
            if (lastLocation != null && !restarted &&
                    !l.hasFlag(ActivityLocationFlagsHelper.LocationFlags.IN_VEHICLE))
            walkingTime += l.getTime() - lastLocation.getTime();
       } else
            // we may be in vehicle
            walkingTime = 0;

       // Location times are in milliseconds, so this ends the pause state after more than 60
       // seconds of walking.
       if (walkingTime > 60000)
           stillInVehicle = false;
    }
}
