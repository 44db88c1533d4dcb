/*
 * A mutable x/y point that the labeled and time-stamped point classes extend. Its setters
 * overwrite the coordinates in place.
 */
package com.quaterel.chart.model;

public class ChartValue implements IChartValue {

	private double xVal;
	
	private double yVal;
	
	public ChartValue(double xValue, double yValue) {
		this.xVal = xValue;
		this.yVal = yValue;
	}
	
	public double getXvalue() {
		return xVal;
	}

	public double getYvalue() {
		return yVal;
	}
	
	public void setXValue(double newVal){
		this.xVal = newVal;
	}
	
	public void setYValue(double newVal){
		this.yVal = newVal;
	}

}
