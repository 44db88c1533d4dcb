/*
 * Adds a text label to a chart point. It offers a getter only, with no setter.
 */
package com.quaterel.chart.model;

public interface ILabeledChartValue extends IChartValue {

	public String getLabel();
}
