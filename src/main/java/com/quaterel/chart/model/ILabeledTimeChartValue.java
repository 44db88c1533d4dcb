/*
 * Merges the label and date contracts, so a single point exposes x, y, label and date.
 */
package com.quaterel.chart.model;

public interface ILabeledTimeChartValue extends ILabeledChartValue, ITimeChartValue {
    
}
