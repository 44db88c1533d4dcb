/*
 * A contract for a chart point whose x and y can be read and replaced.
 */
package com.quaterel.chart.model;

public interface IChartValue {
	
	public double getXvalue();
	
	public double getYvalue();
	
	public void setXValue(double newVal);
	
	public void setYValue(double newVal);

}
