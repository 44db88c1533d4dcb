/*
 * Charts the per-period sum of the reports' distance column by handing each of the three requests
 * to a new ChartsProvider; observer registration stays with the inherited code.
 */
package me.dorrorix.statistics.provider;

import android.content.ContentResolver;

import com.quaterel.chart.model.ITimeChartValue;

import java.util.Date;

/**
 * The distance of the reports (metres) per period; changes are reported as for the plan fulfilment.
 */
public class DistanceDataProvider extends PlanFulfilmentDataProvider {
	private final ContentResolver contentResolver;

	public DistanceDataProvider(ContentResolver contentResolver) {
		super(contentResolver);
		this.contentResolver = contentResolver;
	}

	@Override
	public ITimeChartValue[] getMonthData(Date date) {
		return new ChartsProvider(contentResolver).getMonthData(date, "distance");
	}

	@Override
	public ITimeChartValue[] getDayData(Date date) {
		return new ChartsProvider(contentResolver).getDayData(date, "distance");
	}

	@Override
	public ITimeChartValue[] getYearData(Date date) {
		// The date goes unused here: the years run from the earliest recommendation or scored
		// report to this year.
		return new ChartsProvider(contentResolver).getYearData(date, "distance");
	}
}
