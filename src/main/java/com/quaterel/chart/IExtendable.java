package com.quaterel.chart;

import com.quaterel.chart.model.IChartValue;

/**
 * Interface for any object updatable from outside to create animated chart.
 */
public interface IExtendable {

	/**
	 * Adds chart point to object and updates chart to look updated - whether it is a
	 * series of lines or rotating arc, all it's labels and their positions should be
	 * refreshed.
	 * 
	 * @param newValue - new value to append to the end of line.
	 */
	public void addChartPoint(IChartValue newValue);
	
	/**
	 * Enables or disables automatic updating of chart visible boundaries when new
	 * values are added.
	 * 
	 * @param autoUpdate - boolean value responsible for automatic boundaries
	 * updating.
	 */
	public void setAutoXAxisUpdate(Boolean autoUpdate);
}
