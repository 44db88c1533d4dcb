/*
 * Wraps one incoming location for filtering by keeping the original, which gets the ORIGIN flag,
 * and a copy that filters change through this object's setters. Only the in-vehicle, not-moving
 * and low-signal setters mirror their value onto the processed copy as flags. The persistent,
 * surely-not-in-vehicle and update-count values live only in this object.
 */
package me.dorrorix.tracking.trackingmanager.locationprocessor;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.util.ActivityLocationFlagsHelper.LocationFlags;

import static me.dorrorix.util.ActivityLocationFlagsHelper.setFlag;
import static me.dorrorix.util.ActivityLocationFlagsHelper.unSetFlag;

/**
 * Class that stores filter processing data, it's information like if location is moving, or if is in vehicle, but
 * it's also keeping processed location and origin location, so each filter not only calculates these values, but also
 * can modify processed location.
 */
public class LocationProcessingData {

    private final ActivityLocation originLocation;
    private final ActivityLocation processedLocation;

    private boolean inVehicle;
    private boolean lowSignal;
    private boolean notMoving;
    private boolean notInVehicleSurely;
    private boolean persistent;

    private int numberOfUpdate;

    public LocationProcessingData(ActivityLocation l) {
        originLocation = l;
        // The copy is taken before the ORIGIN flag is set on the original, so that flag is added
        // to the original only after copying.
        processedLocation = new ActivityLocation(l);

        // The copy gets a new String instance for its api value rather than sharing the original's
        // reference.
        processedLocation.setApi(new String(l.getApi()));
        // This modifies the caller's location object, which is also kept as originLocation.
        setFlag(LocationFlags.ORIGIN, l);
    }

    public boolean isInVehicle() {
        return inVehicle;
    }

    public void setInVehicle(boolean inVehicle) {
        this.inVehicle = inVehicle;
        // True adds the IN_VEHICLE flag to the processed copy and false removes it, so the flag
        // always matches the field after a call.
        if(inVehicle) setFlag(LocationFlags.IN_VEHICLE, processedLocation);
        else unSetFlag(LocationFlags.IN_VEHICLE, processedLocation);
    }

    public boolean isNotMoving() {
        return notMoving;
    }

    public void setNotMoving(boolean notMoving) {
        this.notMoving = notMoving;
        // Keeps the NOT_MOVING flag on the processed copy in step with the field, as the
        // in-vehicle setter does.
        if(notMoving) setFlag(LocationFlags.NOT_MOVING, processedLocation);
        else unSetFlag(LocationFlags.NOT_MOVING, processedLocation);
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        // No flag is written here; the value is readable only through isPersistent.
        this.persistent = persistent;
    }

    public ActivityLocation getOriginLocation() {
        return originLocation;
    }

    public ActivityLocation getProcessedLocation() {
        return processedLocation;
    }

    public boolean isNotInVehicleSurely() {
        return notInVehicleSurely;
    }

    public void setNotInVehicleSurely(boolean notInVehicleSurely) {
        // Like setPersistent, this stores the value without touching any flag on the processed
        // location.
        this.notInVehicleSurely = notInVehicleSurely;
    }

    public boolean isLowSignal() {
        return lowSignal;
    }

    public void setLowSignal(boolean lowSignal) {
        this.lowSignal = lowSignal;
        // Keeps the LOW_SIGNAL flag on the processed copy in step with the field.
        if(lowSignal) setFlag(LocationFlags.LOW_SIGNAL, processedLocation);
        else unSetFlag(LocationFlags.LOW_SIGNAL, processedLocation);

    }

    public int getNumberOfUpdate() {
        return this.numberOfUpdate;
    }

    public void setNumberOfUpdate(int numberOfUpdate) {
        this.numberOfUpdate = numberOfUpdate;
    }
}
