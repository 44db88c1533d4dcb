/*
 * Reads workout reports from the tracking content provider and turns them into ActivityReport
 * objects for lists, single-workout screens and charts. Every time-window query (all, year, month,
 * last week, day, explicit dates) is reduced to a pair of millisecond bounds and passed to
 * getPeriodActivities(long, long), which runs the only Reports query and maps each row. Single
 * workouts are loaded through ActivityReport's own load methods, and getSpeed and getAltitude turn
 * a workout's locations into x/y chart series. registerObserver and unRegisterObserver attach and
 * detach two ContentObservers, which forward any change in reports or GPS logs to the one stored
 * observer.
 */
package me.dorrorix.statistics.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.quaterel.chart.IActivityDataProvider;
import com.quaterel.chart.helper.ChartHelper;
import com.quaterel.chart.model.IChartValue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.provider.model.IWorkoutStatistics;
import me.dorrorix.util.ActivityLocationFlagsHelper;
import me.dorrorix.util.MeasurementUnitsHelper;
import me.dorrorix.util.TimeHelper;

public class ActivityDataProvider implements IActivityDataProvider, IFreshDataObservable {

    /**
     * Milliseconds in one day, used to build the day window.
     */
    private static final long DAY = 86400000L;

    private final Context mContext;
    /**
     * Only one observer is held: registerObserver replaces it, unRegisterObserver clears it, and
     * both ContentObservers read it on each change.
     */
    IFreshDataObserver observer;

    /**
     * With a null Handler, onChange runs on the thread that delivers the notification rather than
     * being posted to a looper. The null check lets a change that arrives after unRegisterObserver
     * pass without effect.
     */
    private final ContentObserver mReportsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            if (observer != null) {
                observer.onFreshDataAvailable(ActivityDataProvider.this);
            }
        }
    };

    private final ContentObserver mGpsLogsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            if (observer != null) {
                observer.onFreshDataAvailable(ActivityDataProvider.this);
            }
        }
    };

    /**
     * Orders reports newest first by date start; starts of 2000 and 1000 compare as −1, so 2000
     * comes first.
     */
    class WorkoutComparator implements Comparator<ActivityReport> {
        @Override
        public int compare(ActivityReport w1, ActivityReport w2) {
            long w1time = w1.getDateStart();
            long w2time = w2.getDateStart();
            // Explicit comparisons avoid subtracting two longs and narrowing the result to int.
            return w1time > w2time ? -1 : w1time < w2time ? 1 : 0;
        }
    }

    private final ContentResolver contentResolver;

    /**
     * The Context is kept because getSpeed and getAltitude pass it to MeasurementUnitsHelper for
     * unit conversion.
     */
    public ActivityDataProvider(Context context) {
        contentResolver = context.getContentResolver();

        mContext = context;
    }

    /**
     * Leaves mContext null, so the chart methods pass null to MeasurementUnitsHelper when the
     * object is built this way.
     */
    public ActivityDataProvider(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;

        mContext = null;
    }

    public IWorkoutStatistics[] getAllActivities() {
        return getPeriodActivities(0L, TimeHelper.currentTimeMillis());
    }

    public IWorkoutStatistics[] getYearActivities(Date value) {
        // Date's deprecated constructor takes years since 1900, which matches getYear. These are
        // therefore local midnight on January 1 of value's year and of the following year.
        Date yearStart = new Date(value.getYear(), 0, 1);
        Date yearEnd = new Date(value.getYear() + 1, 0, 1);

        return getPeriodActivities(yearStart.getTime(), yearEnd.getTime());
    }

    public ActivityReport[] getYearActivitiesWithFiltered(Date value) {
        // The cast holds because the array comes from getPeriodActivities(long, long), which
        // creates an ActivityReport[].
        ActivityReport[] result = (ActivityReport[]) getYearActivities(value);

        String[] selectArgs = {"sum(distance)"};

        for (ActivityReport r : result) {
            // Each report gets its own aggregate query summing the distance of its GPS log rows.
            // The sum replaces distanceWithHidden only when a row comes back.
            String whereArgs = r.getReportId() + "=report_id";

            Cursor gpsLogCursor = contentResolver.query(ActivityContract.GpsLogs.CONTENT_URI, selectArgs, whereArgs, null, null);

            if (gpsLogCursor.moveToNext()) {
                r.setDistanceWithHidden(gpsLogCursor.getFloat(0));
            }

            gpsLogCursor.close();
        }

        return result;
    }

    public IWorkoutStatistics[] getPeriodActivities(Date startDate, Date endDate) {
        long startDateMillis = startDate.getTime();
        long endDateMillis = endDate.getTime();

        return getPeriodActivities(startDateMillis, endDateMillis);
    }

    public IWorkoutStatistics[] getMonthActivities(Date value) {
        // Date normalises month overflow, so for December the end becomes January 1 of the next
        // year.
        long startDateMillis = new Date(value.getYear(), value.getMonth(), 1).getTime();
        long endDateMillis = new Date(value.getYear(), value.getMonth() + 1, 1).getTime();

        return getPeriodActivities(startDateMillis, endDateMillis);
    }

    public IWorkoutStatistics[] getLastWeekActivities(Date value) {
        // The end is local midnight at the start of value's day, so that day itself is left out.
        // Day − 7 rolls into the previous month when needed; the 3rd becomes the 26th of a 30-day
        // month.
        long endDateMillis = new Date(value.getYear(), value.getMonth(), value.getDate()).getTime();

        // Plus we need get week before: removes 7 days
        long startDateMillis = new Date(value.getYear(), value.getMonth(), value.getDate() - 7).getTime();

        return getPeriodActivities(startDateMillis, endDateMillis);
    }

    public IWorkoutStatistics[] getDayActivities(Date value) {
        long startDateMillis = TimeHelper.beginningOfDay(value.getTime());
        long endDateMillis = startDateMillis + DAY;

        return getPeriodActivities(startDateMillis, endDateMillis);
    }

    public ActivityReport[] getPeriodActivities(long startDateMillis, long endDateMillis) {
        // Building where clause
        String where = "date_start >= " + startDateMillis + " AND date_start <= " + endDateMillis;

        // Requests all columns, newest start first, with equal starts ordered by descending _id.
        Cursor reportCursor = contentResolver.query(ActivityContract.Reports.CONTENT_URI, null, where, null,
                "date_start DESC, _id DESC");

        // The array is sized from the row count, so each row fills one slot and an empty result
        // gives an empty array.
        ActivityReport[] activitiesArray = new ActivityReport[reportCursor.getCount()];
        int i = 0;

        while (reportCursor.moveToNext()) {
            final ActivityReport wr = new ActivityReport();

            // Fills object
            wr.setReportId(reportCursor.getInt(reportCursor.getColumnIndex("_id")));
            wr.setActivityType(reportCursor.getInt(reportCursor.getColumnIndex("activity_type_id")));
            wr.setDateStart(reportCursor.getLong(reportCursor.getColumnIndex("date_start")));
            wr.setDateEnd(reportCursor.getLong(reportCursor.getColumnIndex("date_end")));
            wr.setDateStartCorrection(reportCursor.getLong(reportCursor.getColumnIndex("date_start_correction")));
            wr.setDistance(reportCursor.getFloat(reportCursor.getColumnIndex("distance")));
            wr.setDuration(reportCursor.getLong(reportCursor.getColumnIndex("duration")));
            wr.setAvgSpeed(reportCursor.getFloat(reportCursor.getColumnIndex("avg_speed")));
            wr.setScore(reportCursor.getInt(reportCursor.getColumnIndex("score")));
            wr.setEnergy(reportCursor.getFloat(reportCursor.getColumnIndex("energy")));
            wr.setMaxSpeed(reportCursor.getFloat(reportCursor.getColumnIndex("max_speed")));
            wr.setDistanceUnfiltered(reportCursor.getFloat(reportCursor.getColumnIndex("distance_unfiltered")));
            // Only the stored value 1 maps to true; any other value gives false.
            wr.setAddedManually(reportCursor.getInt(reportCursor.getColumnIndex("added_manually")) == 1);

            // Adds object to the array
            activitiesArray[i] = wr;
            i++;
        }

        reportCursor.close();

        return activitiesArray;
    }

    public IWorkoutStatistics getWorkout(int activityId) {
        final ActivityReport wr = new ActivityReport();
        // Differs from getWorkoutWithoutGps only in calling loadObjectWithSiblings instead of
        // loadObject.
        wr.loadObjectWithSiblings(contentResolver, activityId);

        return wr;
    }

    public IWorkoutStatistics getWorkoutWithoutGps(int activityId) {
        final ActivityReport wr = new ActivityReport();
        wr.loadObject(contentResolver, activityId);

        return wr;
    }

    public IWorkoutStatistics fillWorkoutWithGps(ActivityReport workout) {
        int activityId = workout.getReportId();

        // Reloads into the caller's own object using its report id, so the same instance is
        // returned.
        workout.loadObjectWithSiblings(contentResolver, activityId);

        return workout;
    }

    public ActivityReport getReport(int activityId) {
        final ActivityReport wr = new ActivityReport();
        wr.loadObjectWithSiblings(contentResolver, activityId);

        return wr;
    }

    public IWorkoutStatistics getWorkout() {
        final ActivityReport wr = new ActivityReport();
        // No id is passed; which report is loaded is decided inside loadLastObjectWithSiblings.
        wr.loadLastObjectWithSiblings(contentResolver);

        return wr;
    }

    @Override
    public IChartValue[] getSpeed(int activityID) {
        final ActivityReport wr = new ActivityReport();
        wr.loadObjectWithSiblings(contentResolver, activityID);

        // Distances give the x axis and speeds the y axis; both filters drop the same points, so
        // the indexes stay aligned.
        IChartValue[] speedValues = ChartHelper.buildChartValues(MeasurementUnitsHelper.showingPreferredUnitValueBig(partialDistances(wr.getLocations(), true), mContext),
                MeasurementUnitsHelper.showingPreferredUnitValueBig(partialSpeeds(wr.getLocations()), mContext));

        return speedValues;
    }

    @Override
    public IChartValue[] getAltitude(int activityID) {
        final ActivityReport wr = new ActivityReport();
        wr.loadObjectWithSiblings(contentResolver, activityID);

        // Distances are built without the infinite-speed filter here, and altitudes use the medium
        // unit conversion rather than the big one.
        IChartValue[] altitudeValues = ChartHelper.buildChartValues(MeasurementUnitsHelper.showingPreferredUnitValueBig(partialDistances(wr.getLocations(), false), mContext),
                MeasurementUnitsHelper.showingPreferredUnitValueMedium(partialAltitudes(wr.getLocations()), mContext));

        return altitudeValues;
    }

    @Override
    public void registerObserver(IFreshDataObserver observer) {
        // notifyForDescendants is true, so changes to child URIs of Reports or GpsLogs also fire.
        this.observer = observer;

        contentResolver.registerContentObserver(ActivityContract.Reports.CONTENT_URI, true,
                mReportsObserver);

        contentResolver.registerContentObserver(ActivityContract.GpsLogs.CONTENT_URI, true,
                mGpsLogsObserver);
    }

    @Override
    public void unRegisterObserver() {
        // The observer is cleared after both unregistrations, and the null check in onChange
        // covers callbacks still in flight.
        contentResolver.unregisterContentObserver(mReportsObserver);

        contentResolver.unregisterContentObserver(mGpsLogsObserver);

        observer = null;
    }

    /**
     * Returns array of cumulative distances of the given locations, skipping low signal ones and,
     * with skipInfiniteSpeeds, the infinite speeds that partialSpeeds skips too.
     *
     * @return double[] array of cumulative distances
     */
    private double[] partialDistances(ArrayList<ActivityLocation> locationsList, boolean skipInfiniteSpeeds) {
        // The array is sized to the whole list, so each filtered-out point leaves a trailing 0.0
        // at the end.
        double[] result = new double[locationsList.size()];
        int i = 0;
        double currentDistance = 0;

        for (ActivityLocation l : locationsList) {
            if (!l.hasFlag(ActivityLocationFlagsHelper.LocationFlags.LOW_SIGNAL)) {
                // Distance is added for every point that is not low-signal, even when its entry is
                // skipped. Steps of 10, 5 (infinite speed) and 7 give [10, 22, 0].
                currentDistance = currentDistance + l.getDistanceFormLastLocation();
                if (!skipInfiniteSpeeds || l.getSpeed() != Float.POSITIVE_INFINITY) {
                    result[i++] = currentDistance;
                }
            }
        }

        return result;
    }

    /**
     * Returns array of speeds of the given locations, skipping low signal and infinite ones.
     *
     * @return double[] array of speeds
     */
    private double[] partialSpeeds(ArrayList<ActivityLocation> locationsList) {
        double[] result = new double[locationsList.size()];
        int i = 0;

        for (ActivityLocation l : locationsList) {
            if (l.getSpeed() != Float.POSITIVE_INFINITY && !l.hasFlag(ActivityLocationFlagsHelper.LocationFlags.LOW_SIGNAL)) {
                // Each kept speed is multiplied by 3600 before getSpeed converts its units.
                result[i++] = l.getSpeed() * 3600;
            }
        }

        return result;
    }

    /**
     * Returns array of altitudes of the given locations, skipping low signal and infinite ones.
     *
     * @return double[] array of altitudes
     */
    private double[] partialAltitudes(ArrayList<ActivityLocation> locationsList) {
        double[] result = new double[locationsList.size()];
        int i = 0;

        for (ActivityLocation l : locationsList) {
            // Altitudes are compared against Double.POSITIVE_INFINITY, while speeds are compared
            // against the float infinity.
            if (l.getAltitude() != Double.POSITIVE_INFINITY && !l.hasFlag(ActivityLocationFlagsHelper.LocationFlags.LOW_SIGNAL)) {
                result[i++] = l.getAltitude();
            }
        }

        return result;
    }
}
