package com.quaterel.chart;

import android.content.Context;
import android.content.Intent;

import com.quaterel.chart.gradient.LineGradient;
import com.quaterel.chart.model.IChartValue;

import org.achartengine.GraphicalView;

/**
 * Interface of library speed chart class, supposed
 * to be connected to Activity drawing new points on chart.
 * Any changes that happen after view and intent are created
 * will not affect displayed chart or intent.
 */
public interface ISpeedChart extends IRedrawable{
	/**
	 * Sets titles on chart elements.
	 * 
	 * @param chartTitle - title appearing above the chart.
	 * @param leftAxisTitle - title appearing on the left axis of chart.
	 * @param rightAxisTitle - title appearing on the right axis of chart.
	 */
	public void setTitles(String chartTitle, String leftAxisTitle, String rightAxisTitle);
	
	/**
	 * Sets titles on chart elements.
	 * 
	 * @param chartTitle - title appearing above the chart.
	 * @param xAxisTitle - title appearing on the x axis of chart.
	 * @param leftAxisTitle - title appearing on the left axis of chart.
	 * @param rightAxisTitle - title appearing on the right axis of chart.
	 */
	public void setTitles(String chartTitle, String xAxisTitle,
			String leftAxisTitle, String rightAxisTitle);
	
	/**
	 * Sets x axis visible boundaries.
	 * 
	 * @param min - lower visible boundary.
	 * @param max - upper visible boundary.
	 */
	public void setScreenX(double min, double max);
	
	/**
	 * Sets left axis labels color.
	 * 
	 * @param leftLabelsColor color for left labels.
	 */
	public void setLeftAxisLabelsColor(int leftLabelsColor);
	
	/**
	 * Sets right axis labels color.
	 * 
	 * @param rightLabelsColor color for right labels.
	 */
	public void setRightAxisLabelsColor(int rightLabelsColor);
	
	/**
	 * Adds to speed chart line with single constant color.
	 * 
	 * @param dataValues - array of differential time values containing speeds.
	 * @param lineColor - color of line.
	 * @param lineWidth - width of line.
	 * 
	 * @return interface to updating added chart line.
	 */
	public IExtendable addLine(IChartValue[] dataValues, int lineColor, int lineWidth);
	
	
	/**
	 * Adds to speed chart line with single constant color.
	 * 
	 * @param dataValues - array of differential time values containing speeds.
	 * @param lineColor - color of line.
	 * @param lineWidth - width of line.
	 * @param lineTag - tag of line that allows to later detect,
	 * if valid pointer was passed to removeLineByTag method.
	 * 
	 * @return interface to updating added chart line.
	 */
	public IExtendable addLine(IChartValue[] dataValues, int lineColor,
			int lineWidth, String lineTag);
	
	/**
	 * Adds to chart line with gradient coloring.
	 * 
	 * @param dataValues - array of differential time values containing speeds.
	 * @param lineGradient - LineGradient object that contains list of
	 * limiting boundary values and corresponding colors.
	 * @param lineWidth - width of line.
	 * 
	 * @return interface to updating added chart line.
	 */
	public IExtendable addGradientLine(IChartValue[] dataValues, LineGradient lineGradient,
			int lineWidth);
	
	/**
	 * Adds to chart line with gradient coloring.
	 * 
	 * @param dataValues - array of differential time values containing speeds.
	 * @param lineGradient - LineGradient object that contains list of
	 * limiting boundary values and corresponding colors.
	 * @param lineWidth - width of line.
	 * @param lineTag - tag of line that allows to later detect,
	 * if valid pointer was passed to removeLineByTag method.
	 * 
	 * @return interface to updating added chart line.
	 */
	public IExtendable addGradientLine(IChartValue[] dataValues, LineGradient lineGradient,
			int lineWidth, String lineTag);
	
	/**
	 * Adds to chart line with single constant color and line on
	 * average speed level which updates with appending string.
	 * Added line should be two points long.
	 * 
	 * @param dataValues - array of differential time values containing speeds.
	 * @param lineColor - color of line.
	 * @param lineWidth - width of line.
	 * @param averageSpeed - value of static horizontal line pointing average speed.
	 * 
	 * @return interface to updating added chart line.
	 */
	public IExtendable addLineWithAvg(IChartValue[] dataValues, int lineColor,
			int lineWidth, double averageSpeed);
	
	/**
	 * Adds to chart line with single constant color and line on
	 * average speed level which updates with appending string.
	 * Added line should be two points long.
	 * 
	 * @param dataValues - array of differential time values containing speeds.
	 * @param lineColor - color of line.
	 * @param lineWidth - width of line.
	 * @param averageSpeed - value of static horizontal line pointing average speed.
	 * @param lineTag - tag of line that allows to later detect,
	 * if valid pointer was passed to removeLineByTag method.
	 * 
	 * @return interface to updating added chart line.
	 */
	public IExtendable addLineWithAvg(IChartValue[] dataValues, int lineColor,
			int lineWidth, double averageSpeed, String lineTag);
	
	/**
	 * Adds to chart line with gradient coloring and line on average speed
	 * level which updates with appending string.
	 * Added line should be two points long.
	 * 
	 * @param dataValues - array of differential time values containing speeds.
	 * @param lineGradient - LineGradient object that contains list of
	 * limiting boundary values and corresponding colors. Used also for average line.
	 * @param lineWidth - width of line.
	 * @param average - value of static horizontal line pointing average level.
	 * 
	 * @return interface to updating added chart line.
	 */
	public IExtendable addGradientLineWithAvg(IChartValue[] dataValues, LineGradient lineGradient,
			int lineWidth, double average);
	
	/**
	 * Adds to chart line with gradient coloring and line on average speed
	 * level which updates with appending string.
	 * Added line should be two points long.
	 * 
	 * @param dataValues - array of differential time values containing speeds.
	 * @param lineGradient - LineGradient object that contains list of
	 * limiting boundary values and corresponding colors. Used also for average line.
	 * @param lineWidth - width of line.
	 * @param average - value of static horizontal line pointing average level.
	 * @param lineTag - tag of line that allows to later detect,
	 * if valid pointer was passed to removeLineByTag method.
	 * 
	 * @return interface to updating added chart line.
	 */
	public IExtendable addGradientLineWithAvg(IChartValue[] dataValues, LineGradient lineGradient,
			int lineWidth, double average, String lineTag);
	
	/**
	 * Removes line with tag passed as String value. Matching
	 * tag in old line with different name will not match.
	 * 
	 * @param lineTag - tag of line to remove.
	 * @return true if removal succeeded, false otherwise.
	 */
	public boolean removeLineByTag(String lineTag);

	/**
	 * Gets view to draw in activity layout.
	 * 
	 * @param context - context of activity to draw chart in.
	 * 
	 * @return view with generated speed chart.
	 */
	public GraphicalView getView(Context context);
	
	/**
	 * Gets intent starting a new activity with chart associated with object.
	 * 
	 * @param context - context to use to start new activity.
	 * 
	 * @return intent starting new activity.
	 */
	public Intent getIntent(Context context);
}
