/*
 * Returns fixed or random sample series in the shape that ChartHelper.buildLabeledTimeChartValues
 * expects, without reading the ContentResolver it stores. Each method fills four parallel arrays
 * (x index, value, the slot's date and its label) and passes them in one call.
 */
package me.dorrorix.statistics.provider;

import android.content.ContentResolver;

import com.quaterel.chart.helper.ChartHelper;
import com.quaterel.chart.helper.IDataProvider;
import com.quaterel.chart.model.ITimeChartValue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

public class TestPlanDataProvider implements IDataProvider {
	/**
	 * Shared by all instances, so the month values change on every call.
	 */
	private static Random rnd = new Random();
	private final ContentResolver contentResolver;

	public TestPlanDataProvider(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	@Override
	public ITimeChartValue[] getYearData(Date date) {
		double[] score = new double[3];
		double[] stepsDoubles = new double[3];
		Date[] dates = new Date[3];
		String[] dateFormatted = new String[3];
		for (int i = 0; i < 3; i++) {
			stepsDoubles[i] = i;
			// Date years count from 1900, so 109 + i gives January 1 of 2009, 2010 and 2011,
			// matching the labels.
			dates[i] = new Date(109 + i, 0, 1);
			dateFormatted[i] = Integer.toString(2009 + i);
			score[i] = 3000000 + (i*100000);
		}

		final ITimeChartValue[] values;
		values = ChartHelper.buildLabeledTimeChartValues(stepsDoubles, score, dates, dateFormatted);

		return values;
	}

	@Override
	public ITimeChartValue[] getMonthData(Date date) {
		double[] score = new double[12];
		double[] stepsDoubles = new double[12];
		Date[] dates = new Date[12];
		String[] dateFormatted = new String[12];
		String[] monthName = new String[] {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

		for (int i = 0; i < 12; i++) {
			stepsDoubles[i] = i;
			dates[i] = new Date(date.getYear(), i, 1);
			dateFormatted[i] = monthName[i];
			// nextDouble lies in [0, 1), so each value falls in [260000, 310000).
			score[i] = (rnd.nextDouble() + 0.2) * 50000 + 250000;
		}

		final ITimeChartValue[] values;
		values = ChartHelper.buildLabeledTimeChartValues(stepsDoubles, score, dates, dateFormatted);

		return values;
	}

	@Override
	public ITimeChartValue[] getDayData(Date date) {
		// One slot per day, counted by GregorianCalendar for date.getYear() and date.getMonth();
		// every day gets the same value, 10000.
		final int DAYS = (new GregorianCalendar(date.getYear(), date.getMonth(), 1)).getActualMaximum(Calendar.DATE);
		double[] score = new double[DAYS];
		double[] stepsDoubles = new double[DAYS];
		Date[] dates = new Date[DAYS];
		String[] dateFormatted = new String[DAYS];

		for (int i = 0; i < DAYS; i++) {
			stepsDoubles[i] = i;
			dates[i] = new Date(date.getYear(), date.getMonth(), i + 1);
			dateFormatted[i] = Integer.toString(i + 1);
			score[i] = 10000;
		}

		final ITimeChartValue[] values;
		values = ChartHelper.buildLabeledTimeChartValues(stepsDoubles, score, dates, dateFormatted);

		return values;
	}
}
