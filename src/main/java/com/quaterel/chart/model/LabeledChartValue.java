/*
 * A chart point carrying a label fixed at construction. It is stored in the title field and may be
 * null.
 */
package com.quaterel.chart.model;

public class LabeledChartValue extends ChartValue implements ILabeledChartValue {

	private String title;
	
	public LabeledChartValue(double x, double y, String label) {
		super(x, y);
		this.title = label;
	}
	
	//GETTER	
	public String getLabel() {
		return title;
	}

}
