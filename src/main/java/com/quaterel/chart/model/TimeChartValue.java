/*
 * A chart point with a Date fixed at construction. The reference is stored as given, not copied,
 * so changes made to that Date show through getDate.
 */
package com.quaterel.chart.model;

import java.util.Date;

public class TimeChartValue extends ChartValue implements ITimeChartValue {

	private Date date;
	
	public TimeChartValue(double xValue, double yValue, Date date) {
		super(xValue, yValue);
		this.date = date;
		
	}

	//GETTERS
	
	public Date getDate() {
		return date;
	}
}
