/*
 * Serves fixed sample plan data through the data provider contract. The year and month methods
 * each build parallel x, value and date arrays and hand them to ChartHelper.buildTimeChartValues.
 * The date argument is ignored. The day method returns null.
 */
package com.quaterel.chart.helper;

import com.quaterel.chart.model.ITimeChartValue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TestPlanDataProvider implements IDataProvider {

	/**
	 * 12 hardcoded months regardless the value of the parameter date.
	 */
	@Override
	public ITimeChartValue[] getYearData(Date date) {
		// Index i holds the plan value for month i + 1; for example, planValues[6] = 14000 is for
		// x = 7.
		double[] planValues = new double[]{ 13000, 13100, 12800, 12600,
				13000, 13500, 14000, 13500, 13000, 13000,
				12500, 13000
			};
		double[] planX = new double[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
		
		Date[] planDates = new Date[12];
		
		// The calendar starts at the current instant, in GMT. Setting only year, month and day
		// keeps the current time of day, so each date carries the hour and minute of the call.
		Calendar helpCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		helpCal.set(2010, Calendar.JANUARY, 1);
		
		for(int i = 0; i < 12; i++){
			// Here i is the zero-based month number Calendar expects: i = 0 is January and i = 11
			// is December, always on the 1st.
			helpCal.set(2010, i, 1);
			planDates[i] = helpCal.getTime();
		}
		
		return ChartHelper.buildTimeChartValues(planX, planValues, planDates);
	}

	/**
	 * 30 hardcoded days regardless the value of the parameter date.
	 */
	@Override
	public ITimeChartValue[] getMonthData(Date date) {
		double[] planValues = new double[]{ 
				500, 450, 500, 550, 600, 620, 630, 625, 650, 620, 610, 600, 556, 546, 589, 
				500, 450, 500, 550, 600, 620, 630, 625, 650, 620, 610, 600, 556, 546, 589
			};
		double[] planX = new double[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
				16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};
		
		Date[] planDates = new Date[30];
		
		Calendar helpCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		helpCal.set(2010, Calendar.JANUARY, 1);
		
		for(int i = 0; i < 30; i++){
			// Day i + 1 gives January 1 through January 30 of 2010, matching x values 1 to 30.
			helpCal.set(2010, Calendar.JANUARY, i + 1);
			planDates[i] = helpCal.getTime();
		}
		
		return ChartHelper.buildTimeChartValues(planX, planValues, planDates);
	}

	/**
	 * Day data is not supported. Returning {@code null}
	 */
	@Override
	public ITimeChartValue[] getDayData(Date date) {
		// Callers must check for null before using the result.
		return null;
	}

}
