package me.dorrorix.statistics.provider;

import android.content.ContentResolver;
import android.database.Cursor;

import com.quaterel.chart.helper.ChartHelper;
import com.quaterel.chart.model.ITimeChartValue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.util.TimeHelper;

/**
 * Sums one column of the reports per period, in the periods PlanDataProvider gives its plan in:
 * the years from the first recommendation or scored report to this year, the twelve months of the
 * date's year, the days of the date's month, the year and month read from the Date as
 * PlanDataProvider reads them. Periods begin at GMT midnight, as TimeHelper counts days; x runs
 * 0..n-1, and each value carries a label and noon GMT of the period's first day, a time on that day
 * in the Date's own fields too.
 */
public class ChartsProvider {
	private static final long HALF_DAY = 43200000L;

	private final ContentResolver contentResolver;

	public ChartsProvider(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public ITimeChartValue[] getYearData(Date date, String column) {
		// getMinRecDate and getScoreDate each give the current time when they find nothing, so
		// with no data only this year is charted.
		Date first = new Date(Math.min(StatisticsProviderHelper.getMinRecDate(contentResolver),
				StatisticsProviderHelper.getScoreDate(contentResolver)));
		// Counts both ends: a first date two years back gives 3 periods.
		int years = TimeHelper.currentTime().getYear() - first.getYear() + 1;
		return sums(monthStart(first.getYear(), 0), Calendar.YEAR, years, column, "yyyy");
	}

	public ITimeChartValue[] getMonthData(Date date, String column) {
		return sums(monthStart(date.getYear(), 0), Calendar.MONTH, 12, column, "MMM");
	}

	public ITimeChartValue[] getDayData(Date date, String column) {
		Calendar start = monthStart(date.getYear(), date.getMonth());
		// getActualMaximum on the month's start gives 28 to 31, so a leap February gets 29
		// periods.
		return sums(start, Calendar.DAY_OF_MONTH, start.getActualMaximum(Calendar.DAY_OF_MONTH), column, "d");
	}

	/** GMT midnight of the month's first day; the year counts from 1900, as in Date. */
	private static Calendar monthStart(int year, int month) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.clear();
		calendar.set(1900 + year, month, 1);
		return calendar;
	}

	/** The column's sum in each of count periods of the field's length from start. */
	private ITimeChartValue[] sums(Calendar start, int field, int count, String column, String labelPattern) {
		// count + 1 bounds: bounds[i] and bounds[i + 1] enclose period i, and the last bound ends
		// the query range.
		long[] bounds = new long[count + 1];
		double[] x = new double[count];
		double[] sums = new double[count];
		Date[] dates = new Date[count];
		String[] labels = new String[count];
		for (int i = 0; i <= count; i++) {
			bounds[i] = start.getTimeInMillis();
			if (i < count) {
				x[i] = i;
				dates[i] = new Date(bounds[i] + HALF_DAY);
				labels[i] = TimeHelper.getTimeMillisFormatted(bounds[i], labelPattern);
			}
			// add moves the Calendar passed in, so the caller's start is consumed.
			start.add(field, 1);
		}

		// Ordered by date_start so the periods advance in a single pass over the rows.
		Cursor cursor = contentResolver.query(ActivityContract.Reports.CONTENT_URI,
				new String[] { ActivityContract.Reports.DATE_START, column }, "date_start >= ? AND date_start < ?",
				new String[] { String.valueOf(bounds[0]), String.valueOf(bounds[count]) }, "date_start");
		int period = 0;
		while (cursor.moveToNext()) {
			// Skips periods without rows; every row is below bounds[count], so period never passes
			// count - 1.
			while (cursor.getLong(0) >= bounds[period + 1]) {
				period++;
			}
			sums[period] += cursor.getDouble(1);
		}
		cursor.close();

		return ChartHelper.buildLabeledTimeChartValues(x, sums, dates, labels);
	}
}
