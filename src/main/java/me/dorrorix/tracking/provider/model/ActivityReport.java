/*
 * Holds one recorded activity: its start and end times, duration, distances, speeds, energy, score
 * and the time-ordered trace of locations, plus a separate list of origin locations. Derived
 * values are handed to a Calc chosen by how the activity was tracked: the automatic calculator by
 * default, replaced by the manual one whenever trackedManually is set to true through a
 * constructor or setTrackedManually. Loading, saving and deleting, with or without the locations,
 * go through ActivityReportGateway, and finalizeActivity stamps the end time before saving
 * everything. When a Context is given, body data is read from the content provider, with averages
 * used for missing values, and kept in a UserData. numLocations changes only through the trace
 * add, insert and delete methods and its own increment and reset, so editing the list from
 * getLocations directly leaves the counter out of step.
 */
package me.dorrorix.tracking.provider.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import me.dorrorix.provider.models.PhysicalAttribute;
import me.dorrorix.provider.models.User;
import me.dorrorix.tracking.calculators.Calc;
import me.dorrorix.tracking.calculators.CalcForAutomaticReport;
import me.dorrorix.tracking.calculators.CalcForManualReport;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.datagateway.ActivityReportGateway;
import me.dorrorix.util.ActivityDataCalculator;
import me.dorrorix.util.ActivityLocationFlagsHelper;
import me.dorrorix.util.CalcConstants;
import me.dorrorix.util.TimeHelper;

public class ActivityReport implements IPersistantObjectWithSiblings, IActivityReportData,
                                       IWorkoutStatistics, IPeriodStatistics {

    /**
     * One field serves as both activity ID and report ID: getReportId/setReportId and
     * getActivityId/setActivityId all read and write it.
     */
    private int activityId;
    private int deviceId;

    /**
     * Defaults to 1, the only type for which changeActivityType keeps the IN_VEHICLE flag on
     * locations.
     */
    private int activityType = 1;

    /**
     * dateStart and dateEnd both start at construction time, so getLasting is about 0 until
     * dateEnd is moved, for example by finalizeActivity.
     */
    private long dateStart = TimeHelper.currentTimeMillis();
    private long dateStartCorrection = 0;
    private long dateEnd = TimeHelper.currentTimeMillis();
    /**
     * Stored duration in [ms]; getDuration returns it only for reports not tracked manually.
     */
    private long duration = 0;

    private int score;

    private float distance = 0;
    private float distanceUnfiltered = 0;
    /**
     * Same unit as each location's distanceFormLastLocation ([m]);
     * calculateTotalDistanceWithHidden adds onto it rather than resetting it.
     */
    private float distanceWithHidden = 0;
    @SuppressWarnings("UnusedDeclaration") protected float avgSpeed = 0;
    @SuppressWarnings("UnusedDeclaration") private float pace;
    @SuppressWarnings("UnusedDeclaration") private float maxSpeed = 0;
    private float energy; //kcalories

    /**
     * addedManually reports are never merged by mergeWithPreviousActivity and are scored from the
     * stored distance and duration in changeActivityType; trackedManually instead picks the manual
     * calculator and date-based duration.
     */
    private boolean addedManually = false;
    private boolean trackedManually = false;

    private boolean ended = false;

    @SuppressWarnings("UnusedDeclaration" /* part of API */)
    protected int numLocations = 0;
    /**
     * -1 means no location has been saved yet; setLastSavedLocationIndexToZero puts it back to -1,
     * not 0.
     */
    int lastSavedLocationIndex = -1;

    private boolean inDatabase = false;

    /**
     * Both lists are final and their getters hand out the live lists, so changes made by callers
     * are changes to this report.
     */
    private final ArrayList<ActivityLocation> originLocationsList = new ArrayList<ActivityLocation>();
    private final ArrayList<ActivityLocation> locationsList = new ArrayList<ActivityLocation>();

    private int recommendation;
    private RecommendationAvailibility recommendationAvailibility;

    /**
     * Strategy behind calculateAttributes, recalculateAttributes and calculateScore; each
     * calculator is built with a reference to this report.
     */
    private Calc calc;

    /**
     * Null until setUserData runs, either directly or through intializeUserInfo from the Context
     * constructors.
     */
    private UserData userData;
    private Context context;

    public int getNumLocations() {
        return numLocations;
    }

    public void incrementNumLocations() {
        numLocations++;
    }

    public void setNumLocationsToZero() {
        numLocations = 0;
    }

    /**
     * Constructor
     */
    public ActivityReport () {
        // Every constructor ends up here first, so a report always starts with the automatic
        // calculator.
        if (calc == null) {
            this.calc = new CalcForAutomaticReport(this);
        }
    }

    public ActivityReport(boolean trackedManually) {
        this();
        this.trackedManually = trackedManually;
        // Only true swaps in the manual calculator; false keeps the automatic one set by this().
        if (trackedManually) {
            this.calc = new CalcForManualReport(this);
        }
    }

    public ActivityReport(Context context) {
        this();
        this.context = context;
        // Queries the content provider during construction, so the Context must be able to give a
        // ContentResolver.
        intializeUserInfo(this.context);
    }

    public ActivityReport(boolean trackedManually, Context context) {
        this(trackedManually);
        this.context = context;
        intializeUserInfo(this.context);
    }

    /**
     * dateEnd is set before the save so the stored report carries the final end time along with
     * its locations.
     */
    public void finalizeActivity(ContentResolver cr) {
        this.ended = true;
        this.dateEnd = TimeHelper.currentTimeMillis();
        this.saveObjectWithSiblings(cr);
    }


    public int getLastSavedLocationIndex() {
        return lastSavedLocationIndex;
    }

    public void incrementLastSavedLocationIndex() {
        lastSavedLocationIndex++;
    }

    public void setLastSavedLocationIndexToZero() {
        lastSavedLocationIndex = -1;
    }

    @SuppressWarnings("UnusedDeclaration" /* Logging */)
    public void exportToGpxFile(ContentResolver cr, int activityId, File dir) {
        StringBuilder sb = new StringBuilder();

        String filename = "activity_"+ Integer.toString(activityId) +".gpx";
        File file = new File(dir, filename);

        try {
            Writer output;
            output = new BufferedWriter(new FileWriter(file));
            sb.append("<?xml version=\"1.0\" ?>");
            sb.append("<gpx xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" version=\"1.1\" creator=\"short\">");
            output.write(sb.toString());
            // Flushed after the header and after each waypoint, so the file grows as the loop
            // runs.
            output.flush();
            sb=null;
            int counter = 0;

            for(Location l : locationsList) {
                counter++;
                sb = new StringBuilder();
                //b:bearing, s:speed, a:accuracy
                sb.append("<wpt ").append("lon=\"").append(l.getLongitude()).append("\" lat=\"").append(l.getLatitude()).append("\">");
                // Fields are packed without separators, e.g. bearing 90, speed 2.5 and accuracy 10
                // give "b:90.0s:2.5a:10.0".
                sb.append("<name>").append("b:").append(l.getBearing()).append("s:").append(l.getSpeed()).append("a:").append(l.getAccuracy()).append("</name>");
                sb.append("</wpt>");
                output.write(sb.toString());
                output.flush();
            }

            sb = new StringBuilder();
            sb.append("</gpx>");
            output.write(sb.toString());
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets activity locations list
     *
     * @return
     */
    @Override
    public ArrayList<ActivityLocation> getLocations() {
        return locationsList;
    }

    /**
     * Gets activity locations origin list
     *
     * @return
     */
    public ArrayList<ActivityLocation> getOriginLocations() {
        return originLocationsList;
    }

    /**
     * Adds an activity location to the locations list
     *
     * @param location
     *            new activity location
     */
    public void addLocationToTrace(ActivityLocation location) {
        locationsList.add(location);
        numLocations++;
    }

    /**
     * Linear scan for the first location whose time is not earlier than the new one, keeping the
     * trace sorted by time. With times [10, 20, 30], inserting 20 lands at index 1, before the
     * existing 20; an empty trace gives index 0.
     */
    public void insertLocationToTrace(ActivityLocation location) {
        int index = 0;
        while (index < locationsList.size() && location.getTime() > locationsList.get(index).getTime()) {
            index++;
        }
        locationsList.add(index, location);
        numLocations++;
    }

    /**
     * The counter is decremented unconditionally, so pass only a location that is in the trace.
     */
    public void deleteLocationFromTrace(ActivityLocation location) {
        locationsList.remove(location);
        numLocations--;
    }

    /**
     * Adds an activity location to the origin locations list
     *
     * @param location
     *            new activity location
     */
    public void addOriginLocationToTrace(ActivityLocation location) {
        originLocationsList.add(location);
    }


    /**
     * Gets current location
     *
     * @return
     */
    public ActivityLocation getCurrentLocation() {
        // Null on an empty trace; callers must check before use.
        if (locationsList.size() > 0) {
            return locationsList.get(locationsList.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Returns -1 for an empty trace.
     */
    public int getCurrentLocationIndex(){
        return locationsList.size() - 1;
    }


    /**
     * Creates array of partial distances from recorded activity
     *
     * @return
     */
    public double[] partialDistances(){
        // Initializing
        double[] d = new double[locationsList.size()];
        int i = 0;
        double pD = 0; // [km]

        // Extracts partial distances
        for (ActivityLocation l : locationsList) {
            // Running sum turned from [m] to [km]: per-location distances 0, 500 and 1200 m yield
            // 0.0, 0.5 and 1.7.
            pD = pD + (l.getDistanceFormLastLocation() / 1000);
            d[i] = pD;
            i++;
        }

        return d;
    }


    /**
     * Creates array of partial speeds from recorded activity
     *
     * @return
     */
    public double[] partialSpeeds(){
        // Initializing
        double[] d = new double[locationsList.size()];
        int i = 0;

        // Extracts partial speeds
        for (ActivityLocation l : locationsList) {
            // Converts [m/s] to [km/h], e.g. 2.5 becomes 9.0; an infinite speed leaves the slot at
            // 0 so indices still match the trace.
            if (l.getSpeed() != Float.POSITIVE_INFINITY)
                d[i] = l.getSpeed() * 3.6f;
            i++;
        }

        return d;
    }


    /**
     * Creates array of partial altitudes from recorded activity
     *
     * @return
     */
    public double[] partialAltitudes() {
        // Initializing
        double[] d = new double[locationsList.size()];
        int i = 0;

        // Extracts partial heights
        for (ActivityLocation l : locationsList) {
            // Infinite altitude is left as 0, keeping one slot per location.
            if (l.getAltitude() != Double.POSITIVE_INFINITY)
                d[i] = l.getAltitude();
            i++;
        }

        return d;
    }
    @Override
    public void calculateAttributes() {
        this.calc.calculateAttributes();
    }

    public void recalculateAttributes() { this.calc.recalculateAttributes(); }

    /**
     * Adds the distances of locations 0 through currentIndex inclusive onto the current value, so
     * currentIndex must be below the trace size and repeated calls keep adding.
     */
    public void calculateTotalDistanceWithHidden(int currentIndex)
    {
        for (int i=0;i<=currentIndex;i++) {
            setDistanceWithHidden(getDistanceWithHidden() + locationsList.get(i).getDistanceFormLastLocation());
        }
    }

    public void calculateScore(float distance, long duration) {
        this.calc.calculateScore(distance, duration);
    }
    @Override
    public int getReportId() {
        return activityId;
    }

    public void setReportId(int activityId) {
        this.activityId = activityId;
    }

    @Override
    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    @Override
    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    @Override
    public int getActivityType() {
        return activityType;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    @SuppressWarnings("UnusedDeclaration" /* part of API */)
    public int getDeviceId() {
        return this.deviceId;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    @Override
    public long getDateStart() {
        return dateStart;
    }

    @Override
    public long getDateStartCorrection() {
        return dateStartCorrection;
    }

    public void setDateStartCorrection(long dateStartCorrection) {
        this.dateStartCorrection = dateStartCorrection;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }

    @Override
    public long getDateEnd() {
        return dateEnd;
    }

    @Override
    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public int getScore() {
        return score;
    }

    @Override
    public void setDistance(float distance) {
        this.distance = distance;
    }

    @Override
    public float getDistance() {
        return distance;
    }

    @Override
    public float getAvgSpeed() { return avgSpeed;    }

    public void setAvgSpeed(float averageSpeed) {
        this.avgSpeed = averageSpeed;
    }

    public void setInDatabase(boolean value) {
        this.inDatabase = value;
    }

    @Override
    public boolean isInDatabase() {
        return this.inDatabase;
    }

    @Override
    public long getLasting() {
        // Wall-clock span between dates, which differs from getDuration for automatically tracked
        // reports.
        return dateEnd - dateStart;
    }


    @Override
    public float getDistanceWithHidden() {
        return distanceWithHidden;
    }

    public void setDistanceWithHidden(float distanceWithHidden) {
        this.distanceWithHidden = distanceWithHidden;
    }

    /**
     * Gets report duration
     *
     * @return [ms]
     */
    @Override
    public long getDuration() {
        // Manually tracked reports derive duration from the dates; the others use the stored
        // value.
        if (trackedManually) {
            return dateEnd - dateStart;
        } else {
            return duration;
        }
    }

    /**
     * Sets report duration
     *
     * @param duration [ms]
     */
    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(int recommendation) { this.recommendation = recommendation; }

    @Override
    public RecommendationAvailibility getRecommendationAvailibility() {
        return this.recommendationAvailibility;
    }

    public void setRecommendationAvailibility(RecommendationAvailibility availibility) { this.recommendationAvailibility = availibility; }

    @Override
    public float getPace() {
        // Uses the stored duration field, not getDuration, together with the distance.
        return ActivityDataCalculator.calculatePace(duration, distance);
    }

    @Override
    public float getEnergy() {
        return this.energy;
    }

    @Override
    public void setEnergy(float energy) {this.energy = energy;}

    @Override
    public float getMaxSpeed() {
        return this.maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    @Override
    public float getDistanceUnfiltered() {
        return this.distanceUnfiltered;
    }

    public void setDistanceUnfiltered(float distanceUnfiltered) {
        this.distanceUnfiltered = distanceUnfiltered;
    }

    @Override
    public boolean isAddedManually() {
        return addedManually;
    }

    public void setAddedManually(boolean addedManually) {
        this.addedManually = addedManually;
    }

    /**
     * @return the trackedManually
     */
    public boolean isTrackedManually() {
        return trackedManually;
    }

    /**
     * @param trackedManually the trackedManually to set
     */
    public void setTrackedManually(boolean trackedManually) {
        // Always builds a fresh calculator matching the new flag.
        this.trackedManually = trackedManually;
        if (trackedManually) {
            this.calc = new CalcForManualReport(this);
        } else {
            this.calc = new CalcForAutomaticReport(this);
        }
    }

    public Calc getCalc() {
        return this.calc;
    }

    /**
     * Replaces any previous UserData with a new object.
     */
    public void setUserData(String gender, float height, float weight) {
        this.userData = new UserData();
        this.userData.setGender(gender);
        this.userData.setHeight(height);
        this.userData.setWeight(weight);
    }

    public UserData getUserData() {
        return this.userData;
    }

    /**
     * Reads height and weight from the newest physical attribute row (sorted by timestamp desc)
     * and gender from the current user. A zero value, including when no row exists, is replaced by
     * the average for "male" or "female", or by the general average for any other gender,
     * including null.
     */
    public void intializeUserInfo(Context context) {

        User localUser = User.getCurrentUser(context);
        float height = 0.0f;
        float weight = 0.0f;

        ContentResolver cr = context.getContentResolver();
        Cursor attrCursor = cr.query(PhysicalAttribute.CONTENT_URI,
                new String[] { "height", "weight" }, null, null, "timestamp desc" );

        // The break limits reading to the first, newest row.
        while (attrCursor.moveToNext()) {
            height = attrCursor.getFloat(attrCursor.getColumnIndex("height"));
            weight = attrCursor.getFloat(attrCursor.getColumnIndex("weight"));
            break;
        }
        attrCursor.close();

        String gender = null;
        if (localUser != null) {
            gender =  localUser.getGender();
        }

        if (weight == 0.0f) {
            if ("male".equals(gender)) {
                weight = CalcConstants.AVG_MEN_WEIGHT;
            } else if ("female".equals(gender)) {
                weight = CalcConstants.AVG_WOMEN_WEIGHT;
            } else {
                weight = CalcConstants.AVG_WEIGHT;
            }
        }

        if (height == 0.0f) {
            if ("male".equals(gender)) {
                height = CalcConstants.AVG_MEN_HEIGHT;
            } else if ("female".equals(gender)) {
                height = CalcConstants.AVG_WOMEN_HEIGHT;
            } else {
                height = CalcConstants.AVG_HEIGHT;
            }
        }

        setUserData(gender, height, weight);
    }

    /**
     * Averages avg_speed over stored reports of the same type whose duration lies strictly within
     * 80%–120% of this one; duration 600000 ms gives the range 480000.0 to 720000.0. Returns 0
     * when the cursor has no rows.
     */
    public float findSimilarActivityAvgSpeed(Context context) {
        float avgSpeed =  0;
        String whereClause = "duration > " +
                             duration*0.8 + " AND " +
                             "duration <  " +
                             duration*1.2 + " AND " +
                             "activity_type_id = " +
                             activityType;

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ActivityContract.Reports.CONTENT_URI,
                                 new String[] { "Avg(avg_speed)" },
                                 whereClause,
                                 null,
                                 null);

        while (cursor.moveToNext()) {
            avgSpeed = cursor.getFloat(0);
            break;
        }
        cursor.close();

        return avgSpeed;
    }

    @Override
    public void changeActivityType(int newType, Context context) {
        // User info is refreshed and the trace loaded if empty before the type is set, so the
        // recalculation runs on a full trace with the new type.
        this.intializeUserInfo(context);
        if (this.getLocations().size() == 0)
            this.loadObjectWithSiblings(context.getContentResolver(), this.getReportId());
        this.setActivityType(newType);
        // Any type other than 1 clears IN_VEHICLE from every trace location before recalculating.
        if (newType != 1) {
            for (ActivityLocation location:this.locationsList){
                location.unsetFlag(ActivityLocationFlagsHelper.LocationFlags.IN_VEHICLE);
            }
        }
        // A report added by hand has no trace: it keeps its distance and duration and is scored
        // from them, as AddReportActivity scores it.
        if (this.addedManually)
            this.calculateScore(this.distance, this.duration);
        else
            this.recalculateAttributes();
    }

    /**
     * Merges only when a previous report exists, neither report was added manually and both have
     * non-zero distance. Locations are reassigned to the previous report, this report is deleted,
     * and the previous one is reloaded with its locations, given this end date, recalculated and
     * saved. Returns its ID, or -1 if nothing was merged.
     */
    public int mergeWithPreviousActivity(Context context) {
        int activityId = -1;
        ActivityReport previousReport;
        ContentResolver cr = context.getContentResolver();
        previousReport = ActivityReportGateway.getPreviousReport(this, context);
        if (previousReport != null &&
                !previousReport.addedManually &&
                !this.addedManually &&
                previousReport.distance != 0 &&
                this.distance != 0 ) {
            ActivityReportGateway.setLocationsAsPreviousReport(this, previousReport.getActivityId(), context);
            this.deleteObject(cr);
            previousReport.loadObjectWithSiblings(cr, previousReport.getActivityId());
            previousReport.setDateEnd(this.dateEnd);
            previousReport.recalculateAttributes();
            previousReport.saveObject(cr);
            activityId = previousReport.getActivityId();
        }
        return activityId;
    }

    //IPersistantObject implementation
    @Override
    public void loadObject(ContentResolver cr, int id) {
        ActivityReportGateway.loadObject(this, cr, id);
    }

    @Override
    public void loadLastObject(ContentResolver cr) {
        ActivityReportGateway.loadLastObject(this, cr);
    }

    @Override
    public void saveObject(ContentResolver cr) {
        ActivityReportGateway.saveObject(this, cr);
    }

    @Override
    public void updateObject(ContentResolver cr) {
        //TODO: implement update object
    }

    @Override
    public void deleteObject(ContentResolver cr) {
        ActivityReportGateway.deleteObject(this, cr);
    }

    //IPersistantObjectWithSiblings implementation
    @Override
    public void loadObjectWithSiblings(ContentResolver cr, int id) {
        ActivityReportGateway.loadObjectWithSiblings(this, cr, id);
    }

    @Override
    public void loadLastObjectWithSiblings(ContentResolver cr) {
        ActivityReportGateway.loadLastObjectWithSiblings(this, cr);
    }

    @Override
    public void saveObjectWithSiblings(ContentResolver cr) {
        ActivityReportGateway.saveObjectWithSiblings(this, cr);
    }

    /**
     * Update a report with silbings triggered by a set number of locations
     *
     * @param cr - Content resolver for database
     * @param numberLocations - number of locations to update
     */
    @Override
    public void updateObjectWithSiblings(ContentResolver cr, int numberLocations) {
        ActivityReportGateway.updateObjectWithSiblings(this, cr, numberLocations);
    }

    @Override
    public void deleteObjectWithSiblings(ContentResolver cr) {
        ActivityReportGateway.deleteObjectWithSiblings(this, cr);
    }

    public enum RecommendationAvailibility {
        NOT_AVAILIBLE,
        APPROXIMATE,
        AVAILIBLE
    }

    /**
     * Inner, non-static class, so each instance belongs to the report that created it through
     * setUserData.
     */
    public class UserData {
        private float weight;
        private String gender;
        private float height;

        public float getWeight() {
            return weight;
        }
        public void setWeight(float weight) {
            this.weight = weight;
        }
        public String getGender() {
            return gender;
        }
        public void setGender(String gender) {
            this.gender = gender;
        }
        public float getHeight() {
            return height;
        }
        public void setHeight(float height) {
            this.height = height;
        }
    }
}
