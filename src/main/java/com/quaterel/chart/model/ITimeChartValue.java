/*
 * Adds a date to a chart point. This contract offers no way to change it.
 */
package com.quaterel.chart.model;

import java.util.Date;

public interface ITimeChartValue extends IChartValue {

	public Date getDate();
}
