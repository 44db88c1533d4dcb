package me.dorrorix.statistics.provider;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.Date;

import me.dorrorix.provider.models.Recommendation;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.provider.model.IPeriodStatistics;
import me.dorrorix.util.TimeHelper;

/**
 * Totals of the reports that start in a period (score, distance, time active as the summed
 * duration, energy, average speed and pace) with the score recommended for the period's days. The
 * periods are ActivityDataProvider's; the figures are held in an ActivityReport, as
 * PlanDataProvider holds its recommendations.
 */
public class PeriodDataProvider {

	private static final long DAY = 86400000L;

	private final ContentResolver contentResolver;

	public PeriodDataProvider(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public IPeriodStatistics getYearStatistics(Date value) {
		// The Date constructor works in local time, so the year runs from local midnight of 1
		// January to that of the next.
		return getPeriodStatistics(new Date(value.getYear(), 0, 1).getTime(), new Date(value.getYear() + 1, 0, 1).getTime());
	}

	public IPeriodStatistics getMonthStatistics(Date value) {
		// getMonth() + 1 of December is 12, which Date rolls into January of the next year.
		return getPeriodStatistics(new Date(value.getYear(), value.getMonth(), 1).getTime(),
				new Date(value.getYear(), value.getMonth() + 1, 1).getTime());
	}

	/**
	 * The seven days before the given day.
	 */
	public IPeriodStatistics getWeekStatistics(Date value) {
		// getDate() - 7 below 1 rolls back into the previous month; the given day is excluded, as
		// end is its start.
		return getPeriodStatistics(new Date(value.getYear(), value.getMonth(), value.getDate() - 7).getTime(),
				new Date(value.getYear(), value.getMonth(), value.getDate()).getTime());
	}

	public IPeriodStatistics getDayStatistics(Date value) {
		long dayStart = TimeHelper.beginningOfDay(value.getTime());
		return getPeriodStatistics(dayStart, dayStart + DAY);
	}

	private IPeriodStatistics getPeriodStatistics(long start, long end) {
		String selection = "date_start >= ? AND date_start < ?";
		String[] period = new String[] {String.valueOf(start), String.valueOf(end)};
		ActivityReport statistics = new ActivityReport();

		// Sums over no rows are NULL, which read as 0.
		Cursor reports = contentResolver.query(ActivityContract.Reports.CONTENT_URI,
				new String[] {"Sum(score)", "Sum(distance)", "Sum(duration)", "Sum(energy)"}, selection, period, null);
		if (reports.moveToFirst()) {
			statistics.setScore(reports.getInt(0));
			statistics.setDistance(reports.getFloat(1));
			statistics.setDuration(reports.getLong(2));
			statistics.setEnergy(reports.getFloat(3));
		}
		reports.close();
		// getLasting is the span between the two dates.
		statistics.setDateStart(start);
		statistics.setDateEnd(start + statistics.getDuration());
		if (statistics.getDuration() > 0) {
			// Metres times 1000 over milliseconds gives metres per second: 5000 m in 1800000 ms is
			// about 2.78.
			statistics.setAvgSpeed(statistics.getDistance() * 1000 / statistics.getDuration());
		}

		// One recommendation a day: a day without one leaves the period's figure approximate.
		Cursor recommendations = contentResolver.query(Recommendation.CONTENT_URI,
				new String[] {"Sum(score)", "Count(score)"}, selection, period, null);
		// Stays 0 when the query gives no row, which reports the recommendation as not available.
		int count = 0;
		if (recommendations.moveToFirst()) {
			statistics.setRecommendation(recommendations.getInt(0));
			count = recommendations.getInt(1);
		}
		recommendations.close();
		if (count == 0) {
			statistics.setRecommendationAvailibility(ActivityReport.RecommendationAvailibility.NOT_AVAILIBLE);
		} else if (count >= Math.round((end - start) / (double) DAY)) {
			statistics.setRecommendationAvailibility(ActivityReport.RecommendationAvailibility.AVAILIBLE);
		} else {
			statistics.setRecommendationAvailibility(ActivityReport.RecommendationAvailibility.APPROXIMATE);
		}
		return statistics;
	}
}
