package me.dorrorix.tracking.provider.model;

import android.content.ContentResolver;
import android.location.Location;

import java.util.ArrayList;

import me.dorrorix.tracking.provider.model.datagateway.ActivityLocationGateway;
import me.dorrorix.util.ActivityLocationFlagsHelper;

/**
 * Location sample of an activity trace, extended with the distance and duration since the previous
 * sample, a flags string (Api), satellite count, and database bookkeeping (report, location id,
 * saved state).
 */
public class ActivityLocation extends Location implements IPersistantObject {

    private String Api;
    private float distanceFormLastLocation; // [m]
    private long durationFromLastLocation; // [ms]
    private boolean inDatabase;
    private float averageSpeed = 0;
    private int satellitesNum = 0;
    private ArrayList<ActivityLocation> helperLocationsList;
    private int reportId;
    private int locationId;
    private boolean toBeSaved;


    /**
     * Constructor
     *
     * @param provider
     */
    public ActivityLocation(String provider) {
        super(provider);
        // Starts with empty flags so that setFlag, unsetFlag and hasFlag have a string to work on
        // from the first call.
        Api = ActivityLocationFlagsHelper.createEmptyFlags();
    }


    public ActivityLocation(Location location) {
        // Copies the platform location's fields; the new object is marked as not yet stored,
        // whatever the source was.
        super(location);
        setInDatabase(false);
        Api = ActivityLocationFlagsHelper.createEmptyFlags();
    }
    /**
     * Sets the distance ([m]) form last recorded activity location
     *
     * @param dis
     */
    public void setDistanceFormLastLocation(float dis) {
        this.distanceFormLastLocation = dis;
    }


    /**
     * Gets distance form last recorded activity location
     *
     * @return
     */
    public float getDistanceFormLastLocation() {
        return this.distanceFormLastLocation;
    }

    /**
     * Calculates distance from last location
     * @param lastLocation
     */
    public float calculateDistanceFromLastLocation(ActivityLocation lastLocation) {
        // Returns the distance in metres to lastLocation, measured along the helper locations when
        // there are any, else as a straight line.
        float distance;
        //check if there are helper locations between the last location and this one
        if (helperLocationsList != null && helperLocationsList.size() != 0) {
            float mDis = 0;
            float mVDis;
            Location mLastLocation;

            // The chain starts at lastLocation, so the first helper's partial distance is measured
            // from the previous recorded point.
            mLastLocation = lastLocation;

            // Sum the distances along the helper locations and store each
            // partial distance on the helper location itself.
            for (ActivityLocation mLocation : helperLocationsList) {
                // Side effect: each helper location is given its own leg length. For helpers A and
                // B after P, the legs are P-A and A-B.
                mVDis = mLastLocation.distanceTo(mLocation);
                mDis += mVDis;
                mLocation.setDistanceFormLastLocation(mVDis);
                mLastLocation = mLocation;
            }

            // The sum runs only up to the last helper; the leg from the last helper to this
            // location is not added.
            distance = mDis;
        } else {
            // A null or empty helper list falls back to the direct distance between the two
            // points.
            distance = this.distanceTo(lastLocation);
        }
        return distance;
    }

    /**
     * Sets if activity location is saved in the database
     *
     * @param value
     */
    public void setInDatabase(boolean value) {
        this.inDatabase = value;
    }


    /**
     * Gets if activity location is saved in the database
     *
     * @return
     */
    @Override
    public boolean isInDatabase() {
        return this.inDatabase;
    }


    /**
     * Gets the average speed between activity locations
     *
     * @return
     */
    public float getAverageSpeed() {
        return averageSpeed;
    }


    /**
     * Sets the average speed between activity locations
     *
     * @param averageSpeed
     */
    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }


    /**
     * Gets the number of the lock satellites
     *
     * @return
     */
    public int getSatellitesNum() {
        return satellitesNum;
    }


    /**
     * Sets number of the lock satellites
     *
     * @param satellitesNum
     */
    public void setSatellitesNum(int satellitesNum) {
        this.satellitesNum = satellitesNum;
    }


    /**
     * Gets report ID
     *
     * @return
     */
    public int getReportId() {
        return reportId;
    }


    /**
     * Sets report ID
     *
     * @param reportId
     */
    public void setReportId(int reportId) {
        this.reportId = reportId;
    }


    /**
     * Gets Api, the location flags string
     *
     * @return
     */
    public String getApi() {
        return Api;
    }


    /**
     * Sets Api, the location flags string
     *
     * @param api
     */
    public void setApi(String api) {
        this.Api = api;
    }


    /**
     * Gets if the location is to be saved
     *
     * @return
     */
    public boolean isToBeSaved() {
        return toBeSaved;
    }


    /**
     * Sets if the location is to be saved
     *
     * @param toBeSaved
     */
    public void setToBeSaved(boolean toBeSaved) {
        this.toBeSaved = toBeSaved;
    }


    /**
     * @return the locationId
     */
    public int getLocationId() {
        return locationId;
    }


    /**
     * Sets location id
     *
     * @param locationId the locationId to set
     */
    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }


    /**
     * Converts latitude into integer format
     *
     * @return
     */
    public int getLatitudeE6() {
        // Degrees times 10^6, truncated toward zero. For example, 48.1234567 gives 48123456, so
        // digits below a microdegree are lost.
        return (int) (getLatitude() * Math.pow(10, 6));
    }


    /**
     * Converts longitude into integer format
     *
     * @return
     */
    public int getLongitudeE6() {
        // Same truncation as the latitude: -16.9876549 gives -16987654.
        return (int) (getLongitude() * Math.pow(10, 6));
    }


    /**
     * converts integer latitude format into double format
     *
     * @param latitude
     */
    public void setLatitudeE6(int latitude) {
        // Inverse of getLatitudeE6. For example, 48123456 gives 48.123456; the precision already
        // dropped is not restored.
        setLatitude(latitude / Math.pow(10, 6));
    }


    /**
     * converts integer longitude format into double format
     */
    public void setLongitudeE6(int longtitude) {
        setLongitude(longtitude / Math.pow(10, 6));
    }


    /**
     * Gets duration from recording of last activity location ([ms])
     *
     * @return
     */
    public long getDurationFromLastLocation() {
        return durationFromLastLocation;
    }


    /**
     * Sets duration from recording of last activity location ([ms])
     *
     * @param durationFromLastLocation
     */
    public void setDurationFromLastLocation(long durationFromLastLocation) {
        this.durationFromLastLocation = durationFromLastLocation;
    }

    /**
     * The flags are kept in the Api string and are changed through the helper, so they persist
     * with that field.
     */
    public void setFlag(ActivityLocationFlagsHelper.LocationFlags flag) {
        ActivityLocationFlagsHelper.setFlag(flag, this);
    }

    public void unsetFlag(ActivityLocationFlagsHelper.LocationFlags flag) {
        ActivityLocationFlagsHelper.unSetFlag(flag, this);
    }

    public boolean hasFlag(ActivityLocationFlagsHelper.LocationFlags flag) {
        return ActivityLocationFlagsHelper.isSetFlag(flag, this);
    }

    /**
     * Loading by id is a no-op here; only loadLastObject reads from the database.
     */
    @Override
    public void loadObject(ContentResolver cr, int id) {
    }

    @Override
    public void loadLastObject(ContentResolver cr) {
        // Fills this instance in place from the most recent stored location.
        ActivityLocationGateway.loadLastObject(this, cr);
    }

    /**
     * Save, update and delete do nothing on a single location.
     */
    @Override
    public void saveObject(ContentResolver cr) {
    }

    @Override
    public void updateObject(ContentResolver cr) {
    }

    @Override
    public void deleteObject(ContentResolver cr) {
    }
}
