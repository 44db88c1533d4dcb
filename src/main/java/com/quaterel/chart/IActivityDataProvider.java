/*
 * Supplies altitude and speed chart values, each call taking a maxAmount count.
 */
package com.quaterel.chart;

import com.quaterel.chart.model.IChartValue;

public interface IActivityDataProvider {
	public IChartValue[] getAltitude(int maxAmount);
	public IChartValue[] getSpeed(int maxAmount);
}
