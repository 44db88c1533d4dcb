/*
 * Gives statistics callers one entry point. The constructor builds an ActivityDataProvider and a
 * PeriodDataProvider over the same ContentResolver, and each method forwards its arguments
 * unchanged. Methods that return lists of workouts go to the activity provider, and methods that
 * return aggregated period statistics go to the period provider.
 */
package me.dorrorix.statistics;

import android.content.ContentResolver;

import java.util.Date;

import me.dorrorix.statistics.provider.ActivityDataProvider;
import me.dorrorix.statistics.provider.PeriodDataProvider;
import me.dorrorix.tracking.provider.model.IPeriodStatistics;
import me.dorrorix.tracking.provider.model.IWorkoutStatistics;

public class StatisticsProvider {

    private final ActivityDataProvider activityDataProvider;

    private final PeriodDataProvider periodDataProvider;


    /**
     * The activity provider is built from a ContentResolver alone, so it holds no Context.
     */
    public StatisticsProvider(ContentResolver contentResolver) {
        activityDataProvider = new ActivityDataProvider(contentResolver);
        periodDataProvider = new PeriodDataProvider(contentResolver);
    }

    /**
     * Covers every report from epoch 0 up to the current time.
     */
    public IWorkoutStatistics[] getAllActivities() {
        return activityDataProvider.getAllActivities();
    }

    public IWorkoutStatistics[] getYearActivities(Date value) {
        return activityDataProvider.getYearActivities(value);
    }

    public IWorkoutStatistics[] getMonthActivities(Date value) {
        return activityDataProvider.getMonthActivities(value);
    }

    /**
     * Returns the seven days before value's day, ending at that day's start.
     */
    public IWorkoutStatistics[] getLastWeekActivities(Date value) {
        return activityDataProvider.getLastWeekActivities(value);
    }

    /**
     * Returns one 24-hour window starting at the beginning of value's day.
     */
    public IWorkoutStatistics[] getDayActivities(Date value) {
        return activityDataProvider.getDayActivities(value);
    }

    public IWorkoutStatistics[] getPeriodActivities(Date startDate, Date endDate) {
        return activityDataProvider.getPeriodActivities(startDate, endDate);
    }

    public IPeriodStatistics getYearStatistics(Date value) {
        return periodDataProvider.getYearStatistics(value);
    }

    public IPeriodStatistics getWeekStatistics(Date value) {
        return periodDataProvider.getWeekStatistics(value);
    }

    public IPeriodStatistics getMonthStatistics(Date value) {
        return periodDataProvider.getMonthStatistics(value);
    }

    public IPeriodStatistics getDayStatistics(Date value) {
        return periodDataProvider.getDayStatistics(value);
    }

}
