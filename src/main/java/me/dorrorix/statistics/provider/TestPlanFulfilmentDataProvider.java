/*
 * Produces random sample series for the year, month and day views in the same four-array form as
 * the other providers, and never queries the ContentResolver it keeps.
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

public class TestPlanFulfilmentDataProvider implements IDataProvider {
	/**
	 * A static generator shared across instances, so each call yields new values.
	 */
	private static Random rnd = new Random();
	private final ContentResolver contentResolver;

	public TestPlanFulfilmentDataProvider(ContentResolver contentResolver) {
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
			// Three fixed years, 2009 to 2011, since Date years are offsets from 1900.
			dates[i] = new Date(109 + i, 0, 1);
			dateFormatted[i] = Integer.toString(2009 + i);
			// With nextDouble in [0, 1), each yearly value lies in [731000, 4386000).
			score[i] = (rnd.nextDouble() + 0.2) * 3655000;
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
			// Monthly values lie in [60000, 360000).
			score[i] = (rnd.nextDouble() + 0.2) * 300000;
		}

		final ITimeChartValue[] values;
		values = ChartHelper.buildLabeledTimeChartValues(stepsDoubles, score, dates, dateFormatted);

		return values;
	}

	@Override
	public ITimeChartValue[] getDayData(Date date) {
		// Slot count is GregorianCalendar's maximum day of month; each day's value lies in [2000,
		// 12000).
		final int DAYS = (new GregorianCalendar(date.getYear(), date.getMonth(), 1)).getActualMaximum(Calendar.DATE);
		double[] score = new double[DAYS];
		double[] stepsDoubles = new double[DAYS];
		Date[] dates = new Date[DAYS];
		String[] dateFormatted = new String[DAYS];

		for (int i = 0; i < DAYS; i++) {
			stepsDoubles[i] = i;
			dates[i] = new Date(date.getYear(), date.getMonth(), i + 1);
			dateFormatted[i] = Integer.toString(i + 1);
			score[i] = (rnd.nextDouble() + 0.2) * 10000;
		}

		final ITimeChartValue[] values;
		values = ChartHelper.buildLabeledTimeChartValues(stepsDoubles, score, dates, dateFormatted);

		return values;
	}
}
