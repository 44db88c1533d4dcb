/*
 * A time-stamped point that also keeps a label. The label is set once in the constructor,
 * alongside x, y and date from TimeChartValue.
 */
package com.quaterel.chart.model;

import java.util.Date;

public class LabeledTimeChartValue extends TimeChartValue implements
		ILabeledTimeChartValue {
	
	private String label;

	public LabeledTimeChartValue(double x, double y, Date date, String label) {
		super(x, y, date);
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

}
