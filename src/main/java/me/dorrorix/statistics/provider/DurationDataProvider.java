/*
 * Charts the per-period sum of the reports' duration column: each of the three overrides hands its
 * request to a new ChartsProvider over the resolver also given to the superclass.
 */
package me.dorrorix.statistics.provider;

import android.content.ContentResolver;

import com.quaterel.chart.model.ITimeChartValue;

import java.util.Date;

/**
 * The duration of the reports (milliseconds) per period; changes are reported as for the plan fulfilment.
 */
public class DurationDataProvider extends PlanFulfilmentDataProvider {
	private final ContentResolver contentResolver;

	public DurationDataProvider(ContentResolver contentResolver) {
		super(contentResolver);
		this.contentResolver = contentResolver;
	}

	@Override
	public ITimeChartValue[] getMonthData(Date date) {
		return new ChartsProvider(contentResolver).getMonthData(date, "duration");
	}

	@Override
	public ITimeChartValue[] getDayData(Date date) {
		// One sum for each day of the date's month, so 28 to 31 values.
		return new ChartsProvider(contentResolver).getDayData(date, "duration");
	}

	@Override
	public ITimeChartValue[] getYearData(Date date) {
		return new ChartsProvider(contentResolver).getYearData(date, "duration");
	}
}
