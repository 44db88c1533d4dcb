package com.quaterel.chart;

import android.content.Context;

import com.quaterel.chart.gradient.BarGradient;
import com.quaterel.chart.gradient.LineGradient;
import com.quaterel.chart.model.IChartValue;
import com.quaterel.chart.model.ILabeledChartValue;

import org.achartengine.GraphicalView;

/**
 * Interface of library time chart class,
 * supposed to draw any chart on single screen. Any changes
 * that happen after view and intent are created will not
 * affect displayed chart or intent.
 */
public interface ITimeChart extends IRedrawable{
	
	/**
	 * Sets titles on chart elements.
	 * 
	 * @param chartTitle - title appearing above the chart.
	 * @param xAxisTitle - title appearing below x axis of the chart.
	 * @param yAxisTitle - title appearing on the left of y axis of the chart.
	 */
	public void setTitles(String chartTitle, String xAxisTitle, String yAxisTitle);
	
	/**
	 * Sets and associates SelectionCallback to draw method, allowing to
	 * detect point selection.
	 * 
	 * @param selectableCallback - selection callback to associate with draw method.
	 */
	public void setSelectable(SelectionCallback selectableCallback);
	
	/**
	 * Adds line with continuous color to chart.
	 * 
	 * @param dataValues - array of data points to be
	 * displayed as line.
	 * @param lineColor - color of displayed line.
	 * 
	 * @return interface of extendable line object.
	 */
	public IExtendable addLine(IChartValue[] dataValues, int lineColor);
	
	/**
	 * Adds line with continuous color to chart.
	 * 
	 * @param dataValues - array of data points to display as line.
	 * @param lineColor - color of displayed line.
	 * @param lineTag - tag of line that allows to detect
	 * if valid pointer was passed to removeLineByTag method.
	 * 
	 * @return interface of extendable line object.
	 */
	public IExtendable addLine(IChartValue[] dataValues, int lineColor,
			String lineTag);
	
	/**
	 * Adds line with color resulting from passed gradient.
	 * 
	 * @param dataValues - array of data points to be
	 * displayed as line.
	 * @param lineGradient - LineGradient object that contains list of
	 * limiting boundary values and corresponding colors.
	 * 
	 * @return interface of extendable line object.
	 */
	public IExtendable addGradientLine(IChartValue[] dataValues,
			LineGradient lineGradient);
	
	/**
	 * Adds line with color resulting from passed gradient.
	 * 
	 * @param dataValues - array of data points to be
	 * displayed as line.
	 * @param lineGradient - LineGradient object that contains list of
	 * limiting boundary values and corresponding colors.
	 * @param lineTag - tag of line that allows to detect
	 * if valid pointer was passed to removeLineByTag method.
	 * 
	 * @return interface of extendable line object.
	 */
	public IExtendable addGradientLine(IChartValue[] dataValues,
			LineGradient lineGradient, String lineTag);
	
	/**
	 * Adds bars to chart with continuous color.
	 * 
	 * @param dataValues - array of data points to be
	 * displayed as bars.
	 * @param barColor - color of displayed bars.
	 */
	public void addBars(IChartValue[] dataValues, int barColor);
	
	/**
	 * Adds bars to chart with continuous color.
	 * 
	 * @param dataValues - array of data points to be
	 * displayed as bars.
	 * @param barColor - color of displayed bars.
	 * @param barsTag - tag of bar that allows to detect
	 * if valid pointer was passed to removeLineByTag method.
	 */
	public void addBars(IChartValue[] dataValues, int barColor,
			String barsTag);
	
	/**
	 * Adds bars to chart from labeled array with continuous color.
	 * 
	 * @param dataValues - array of data points to be
	 * displayed as bars.
	 * @param labeledBarColor - color of displayed bars.
	 */
	public void addLabeledBars(ILabeledChartValue[] dataValues, int labeledBarColor);
	
	/**
	 * Adds bars to chart from labeled array with continuous color.
	 * 
	 * @param dataValues - array of data points to be
	 * displayed as bars.
	 * @param labeledBarColor - color of displayed bars.
	 * @param labeledBarsTag - tag of bar that allows to detect
	 * if valid pointer was passed to removeLineByTag method.
	 */
	public void addLabeledBars(ILabeledChartValue[] dataValues,
			int labeledBarColor, String labeledBarsTag);
	
	/**
	 * Adds bars to chart with gradient color.
	 * 
	 * @param dataValues - array of data points to display as bars.
	 * @param lowColor - color for bar with lowest value.
	 * @param highColor - color for bar with highest value.
	 */
	public void addGradientBars(IChartValue[] dataValues,
			int lowColor, int highColor);
	
	/**
	 * Adds bars to chart with gradient color.
	 * 
	 * @param dataValues - array of data points to display as bars.
	 * @param lowColor - color for bar with lowest value.
	 * @param highColor - color for bar with highest value.
	 * @param barsTag - tag of bar that allows to detect
	 * if valid pointer was passed to removeLineByTag method.
	 */
	public void addGradientBars(IChartValue[] dataValues,
			int lowColor, int highColor, String barsTag);
	
	/**
	 * Adds labeled bars to chart with gradient color.
	 * 
	 * @param labeledDataValues - array of labeled data points to display on chart as bars.
	 * @param lowColor - color for bar with lowest value.
	 * @param highColor - color for bar with highest value.
	 */
	public void addLabeledGradientBars(ILabeledChartValue[] labeledDataValues,
			int lowColor, int highColor);
	
	/**
	 * Adds labeled bars to chart with gradient color.
	 * 
	 * @param labeledDataValues - array of labeled data points to display on chart as bars.
	 * @param lowColor - color for bar with lowest value.
	 * @param highColor - color for bar with highest value.
	 * @param labeledBarsTag - tag of bar that allows to detect
	 * if valid pointer was passed to removeLineByTag method.
	 */
	public void addLabeledGradientBars(ILabeledChartValue[] labeledDataValues,
			int lowColor, int highColor, String labeledBarsTag);
	
	/**
	 * Adds colorful bars with default color chosen inside library - as long
	 * as passed parameters equal 0.
	 * 
	 * @param dataValues - array of data points to display as bars.
	 * @param avgValues - average values corresponding to each point.
	 * @param averageLimits - array of double values that will relate to
	 * BarGradient on colorsArray - it limits bars with lower values
	 * than corresponding value on averageLimits input, to have colors
	 * from first "previous" element.
	 * @param colorsArray - Array of bar gradients assigned to value limits. 
	 */
	public void addColorFullBars(IChartValue[] dataValues, IChartValue[] avgValues,
			double[] averageLimits, BarGradient[] colorsArray);
	
	/**
	 * Adds colorful bars with default color chosen inside library as long
	 * as passed parameters equal 0.
	 * 
	 * @param dataValues - array of data points to display as bars.
	 * @param avgValues - average values corresponding to each point.
	 * @param averageLimits - array of double values that will relate to
	 * BarGradient on colorsArray - it limits bars with lower values
	 * than corresponding value on averageLimits input, to have colors
	 * from first "previous" element.
	 * @param colorsArray - Array of bar gradients assigned to value limits.
	 * @param barsTag - tag of bar that allows to detect
	 * if valid pointer was passed to removeLineByTag method.
	 */
	public void addColorFullBars(IChartValue[] dataValues, IChartValue[] avgValues,
			double[] averageLimits, BarGradient[] colorsArray, String barsTag);
	
	/**
	 * Adds labeled colorful bars with default color chosen inside library as long
	 * as passed parameters equal 0.
	 * 
	 * @param labeledDataValues - array of labeled data points to display as bars.
	 * @param avgValues - average values corresponding to each point.
	 * @param averageLimits - array of double values that will relate to
	 * BarGradient on colorsArray - it limits bars with lower values
	 * than corresponding value on averageLimits input, to have colors
	 * from first "previous" element.
	 * @param colorsArray - Array of bar gradients assigned to value limits.
	 */
	public void addLabeledColorfullBars(ILabeledChartValue[] labeledDataValues,
			IChartValue[] avgValues, double[] averageLimits,
			BarGradient[] colorsArray);
	
	/**
	 * Adds labeled colorful bars with default color chosen inside library as long
	 * as passed parameters equal 0.
	 * 
	 * @param labeledDataValues - array of labeled data points to display as bars.
	 * @param avgValues - average values corresponding to each point.
	 * @param averageLimits - array of double values that will relate to
	 * BarGradient on colorsArray - it limits bars with lower values
	 * than corresponding value on averageLimits input, to have colors
	 * from first "previous" element.
	 * @param colorsArray - Array of bar gradients assigned to value limits.
	 * @param labeledBarsTag - tag of bar that allows to detect
	 * if valid pointer was passed to removeLineByTag method.
	 */
	public void addLabeledColorfullBars(ILabeledChartValue[] labeledDataValues,
			IChartValue[] avgValues, double[] averageLimits,
			BarGradient[] colorsArray, String labeledBarsTag);

	/**
	 * Clears chart from any elements.
	 */
	public void clear();
	
	/**
	 * Gets view to draw in activity layout.
	 * 
	 * @param context - context of activity to draw chart in.
	 * 
	 * @return view with generated time chart.
	 */
	public GraphicalView getView(Context context);
	
	/**
	 * Interface of callback to set on generated GraphicalView
	 * with method setOnClickListener.
	 */
	public interface SelectionCallback {
		/**
		 * Method for onClick event called when
		 * view at certain location is clicked.
		 * 
		 * @param clickId  - id of point chosen on chart.
		 */
		public void callCallback(int clickId);
	}
}
