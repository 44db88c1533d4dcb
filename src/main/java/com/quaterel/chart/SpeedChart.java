package com.quaterel.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.quaterel.chart.gradient.LineGradient;
import com.quaterel.chart.model.ChartValue;
import com.quaterel.chart.model.IChartValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SpeedChart extends AbstractChart implements ISpeedChart {

	
	/**
	 * Default tag for untagged lines, so removeLineByTag(NO_TAG) removes all of them at once.
	 */
	private static final String NO_TAG = "NO_TAG";
	/** Start color of the gradient for the average bars of speed chart. */	
	public static final int BLACK_BAR_GRADIENT_START = Color.argb(10, 255, 255, 255);
	/** End color of the gradient for the average bars of speed chart. */
	public static final int BLACK_BAR_GRADIENT_END = Color.argb(160, 255, 255, 255);	
	private static final PointStyle POINT_STYLE = PointStyle.POINT;
	/**
	 * Keys are left Y-axis maxima in steps of 10; values are label counts chosen so left labels
	 * fall on round numbers.
	 */
	private static Map<Integer, Integer> leftYAxisLabelCount = new HashMap<Integer, Integer>();
	
	private final List<TypeTagBundle> typesWithTags = new ArrayList<TypeTagBundle>();
	
	static {
		leftYAxisLabelCount.put(new Integer(10), new Integer(6));
		leftYAxisLabelCount.put(new Integer(20), new Integer(5));
		leftYAxisLabelCount.put(new Integer(30), new Integer(7));
		leftYAxisLabelCount.put(new Integer(40), new Integer(9));
		leftYAxisLabelCount.put(new Integer(50), new Integer(6));
		leftYAxisLabelCount.put(new Integer(60), new Integer(7));
		leftYAxisLabelCount.put(new Integer(70), new Integer(8));
		leftYAxisLabelCount.put(new Integer(80), new Integer(9));
		leftYAxisLabelCount.put(new Integer(90), new Integer(5));
		leftYAxisLabelCount.put(new Integer(100), new Integer(6));
		leftYAxisLabelCount.put(new Integer(110), new Integer(6));
		leftYAxisLabelCount.put(new Integer(120), new Integer(7));
		leftYAxisLabelCount.put(new Integer(130), new Integer(7));
		leftYAxisLabelCount.put(new Integer(140), new Integer(8));
		leftYAxisLabelCount.put(new Integer(150), new Integer(8));
	}
	
	/**
	 * Creates new SpeedChart object with default values.
	 * 
	 * @param displayMetrics DisplayMetrics object which defines scale of presentation in terms
	 *        of screen density ({@link DisplayMetrics}).
	 */
	public SpeedChart(DisplayMetrics displayMetrics) {
		this.displayMetrics = displayMetrics;
		
		// Two scales: index 0 for the left Y axis, index 1 for the right one, matching AXIS_SCALE.
		renderer = new XYMultipleSeriesRenderer(2);
		dataset = new XYMultipleSeriesDataset();
		
		renderer.setAxisTitleTextSize(getScaledDensityFontSize(13));
		renderer.setChartTitleTextSize(getScaledDensityFontSize(16));    
		renderer.setLabelsTextSize(getScaledDensityFontSize(11));
		renderer.setLegendTextSize(getScaledDensityFontSize(11));
		renderer.setPointSize(5f);
		renderer.setMargins(new int[] { (int)getScaledDensitySize(18), (int)getScaledDensitySize(30), (int)getScaledDensitySize(8), (int)getScaledDensitySize(30) });
		
		renderer.setXTitle("km");
		renderer.setYTitle("km/h");
		renderer.setYTitle("m", AXIS_SCALE.RIGHT_AXIS.getScale());
		renderer.setXAxisMin(0.0);
		renderer.setXAxisMax(1.0);
		renderer.setXAxisMin(0.0, AXIS_SCALE.RIGHT_AXIS.getScale());
		renderer.setXAxisMax(1.0, AXIS_SCALE.RIGHT_AXIS.getScale());
		renderer.setBackgroundColor(Color.rgb(0, 33, 49));
		renderer.setMarginsColor(Color.rgb(0, 33, 49));
		renderer.setAxesColor(Color.LTGRAY);
		renderer.setLabelsColor(Color.LTGRAY);
		renderer.setXLabels(10);
		renderer.setYLabels(8);
		renderer.setShowGrid(true);
		renderer.setShowLegend(false);
		
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setZoomEnabled(true, false);

		// Provisional pan limits; replaced by updateXAxis once a line is added.
		renderer.setPanLimits(new double[]{0, 20, -10, 40});
		renderer.setPanEnabled(true, false);
		
		renderer.setYAxisAlign(Paint.Align.CENTER, AXIS_SCALE.RIGHT_AXIS.getScale());
		renderer.setYLabelsAlign(Paint.Align.LEFT, AXIS_SCALE.RIGHT_AXIS.getScale());
		
		renderer.setApplyBackgroundColor(true);    
	}
		
	/**
	 * Method used to set labels for axis and chart.
	 * 
	 * @param chartTitle Text which will be a part of chart's title.
	 * @param xAxisLabel Text which will be a part of X axis label.
	 * @param yAxisLabelLeft Text which will be a part of left Y axis label.
	 * @param yAxisLabelRight Text which will be a part of right Y axis label.
	 */
	@Override
	public void setTitles(String chartTitle, String xAxisLabel, String yAxisLabelLeft, String yAxisLabelRight) {
		setTitles(chartTitle, xAxisLabel, yAxisLabelLeft);
		renderer.setYTitle(yAxisLabelRight, AXIS_SCALE.RIGHT_AXIS.getScale());
	}
	
	/**
	 * Method used to set labels for axis and chart. Works same as {@link #setTitles(String, String, String, String)} but with one scale only.
	 * 
	 * @param chartTitle Text which will be a part of chart's title.
	 * @param xAxisLabel Text which will be a part of X axis label.
	 * @param yAxisLabel Text which will be a part of Y axis label.
	 */
	@Override
	public void setTitles(String chartTitle, String xAxisLabel, String yAxisLabel) {
		renderer.setChartTitle(chartTitle);
		renderer.setXTitle(xAxisLabel);
		renderer.setYTitle(yAxisLabel);	
	}
	
	/**
	 * Method used to set X axis dimensions for both scales. The visible X range starts at startVal
	 * and ends at startVal + interval.
	 * 
	 * @param startVal Left-side (lower) value of X axis.
	 * @param interval Width of the visible X range. For example: x axis from 5 to 10 has
	 * start value 5 and interval 5.
	 */
	@Override
	public void setScreenX(double startVal, double interval) {
		renderer.setXAxisMin(startVal);
		renderer.setXAxisMax(startVal + interval);
		renderer.setXAxisMin(startVal, AXIS_SCALE.RIGHT_AXIS.getScale());
		renderer.setXAxisMax(startVal + interval, AXIS_SCALE.RIGHT_AXIS.getScale());
	}
	
	/**
	 * Method used to remove certain Line from chart.
	 * 
	 * @param tag String representation of tag for removed Line. 
	 * @return True if line has been removed successfully.
	 */
	@Override
	public boolean removeLineByTag (String tag) {
		List<SimpleSeriesRenderer> renderers = renderer.getRenderersByTag(tag);
		List<org.achartengine.model.XYSeries> series = dataset.getSeriesByTag(tag);
		// Nothing is removed when no renderer carries the tag; the result reports only whether
		// renderers were found.
		if (renderers.size() != 0) {
			for (SimpleSeriesRenderer ssr : renderers)
				renderer.removeSeriesRenderer(ssr);
			for (org.achartengine.model.XYSeries serie : series)
				dataset.removeSeries(serie);
			
			// Walks backwards so removing an entry does not shift the indexes still to be checked.
			// Every bundle with the tag is removed, bars and gradient sub-series included.
			for (int i = typesWithTags.size() - 1; i >= 0; i--) {
				String bundleTag = typesWithTags.get(i).getTag();
				if (tag == null ? bundleTag == null : tag.equals(bundleTag))
					typesWithTags.remove(i);
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Method with same functionality as {@link #addLine(IChartValue[], int, int)} method but also with presentation of average values on vertical bars.
	 * 
	 * @param values Points for Line.
	 * @param color Solid color of Line.
	 * @param scale Axis on which the line will be presented. As for now supported are: Left axis as 0 or Right axis as 1.
	 * @param averageBarInterval Value represents how often are averaged same chart. On presentation it's shown as bars which preset average values
	 * on given sections. 
	 * @return ExendableLine which is representation of added Line.
	 */
	@Override
	public IExtendable addLineWithAvg(IChartValue[] values, int color, int scale, double averageBarInterval) {
		return addLineWithAvg(values, color, scale, averageBarInterval, NO_TAG);
	}
	
	/**
	 * Method with same functionality as {@link #addLine(IChartValue[], int, int, String)} method but also with presentation of average values on vertical bars.
	 * 
	 * @param values Points for Line.
	 * @param color Solid color of Line.
	 * @param scale Axis on which the line will be presented. As for now supported are: Left axis as 0 or Right axis as 1.
	 * @param averageBarInterval Value represents how often are averaged same chart. On presentation it's shown as bars which preset average values
	 * on given sections. 
	 * @param tag Unique string containing name for Line added. 
	 * @return ExendableLine which is representation of added Line.
	 */	
	@Override
	public IExtendable addLineWithAvg (IChartValue[] values, int color, int scale, double averageBarInterval, String tag) {
		// Bars are added first and placed at index 0, so the line that follows draws over them.
		addAverageBars(values, averageBarInterval, tag);
		IExtendable extendableLine = addLine(values, color, scale, tag);
		
		return extendableLine;
	}
	
	/**
	 * Method with same functionality as {@link #addGradientLine(IChartValue[], LineGradient, int)} method but also with presentation of average values on vertical bars.
	 * 
	 * @param values Points for Line.
	 * @param gradient {@link LineGradient} object which provides information about drawing line.
	 * @param scale Axis on which the line will be presented. As for now supported are: Left axis as 0 or Right axis as 1.
	 * @param averageBarInterval Value represents how often are averaged same chart. On presentation it's shown as bars which preset average values
	 * on given sections.
	 * @return ExendableLine which is representation of added Line.
	 */
	@Override
	public IExtendable addGradientLineWithAvg (IChartValue[] values, final LineGradient gradient, int scale, double averageBarInterval) {
		return addGradientLineWithAvg(values, gradient, scale, averageBarInterval, NO_TAG);
	}

	/**
	 * Method with same functionality as {@link #addGradientLine(IChartValue[], LineGradient, int, String)} method but also with presentation of average values on vertical bars.
	 * 
	 * @param values Points for Line.
	 * @param gradient {@link LineGradient} object which provides information about drawing line.
	 * @param scale Axis on which the line will be presented. As for now supported are: Left axis as 0 or Right axis as 1.
	 * @param averageBarInterval Value represents how often are averaged same chart. On presentation it's shown as bars which preset average values
	 * on given sections.
	 * @param tag Unique string containing name for Line added.
	 * @return ExendableLine which is representation of added Line.
	 */
	@Override
	public IExtendable addGradientLineWithAvg (IChartValue[] values, final LineGradient gradient, int scale, double averageBarInterval, String tag) {
		addAverageBars(values, averageBarInterval, tag);
		IExtendable extendableLine = addGradientLine(values, gradient, scale, tag);
		
		return extendableLine;
	}

	/**
	 * Method adds new solid line to existing chart without a tag. Does same job as {@link #addLine(IChartValue[], int, int, String)}.
	 * 
	 * @param values Points for Line.
	 * @param color Solid color of Line.
	 * @param scale Axis on which the line will be presented. As for now supported are: Left axis as 0 or Right axis as 1.
	 * @return ExendableLine which is representation of added Line.
	 */
	@Override
	public IExtendable addLine(IChartValue[] values, int color, int scale) {
		return addLine(values, color, scale, NO_TAG);
	}
	
	/**
	 * Method adds new solid line to existing chart and updates the axes, but doesn't redraw the view.
	 * 
	 * @param values Points for Line.
	 * @param color Solid color of Line.
	 * @param scale Axis on which the line will be presented. As for now supported are: Left axis as 0 or Right axis as 1.
	 * @param tag Unique string containing name for Line added.
	 * @return ExendableLine which is representation of added Line.
	 */
	@Override
	public IExtendable addLine(IChartValue[] values, int color, int scale, String tag) {
		IExtendable extendableLine = addSolidLine(values, color, scale, tag);
		// Axes are recomputed from all series after each line; the view still needs redraw.
		updateYAxes();
		updateXAxis();
		return extendableLine;
	}

	/**
	 * Method adds new gradient line to existing chart without a tag. Does same job as {@link #addGradientLine(IChartValue[], LineGradient, int, String)}.
	 * 
	 * @param values Points for Line.
	 * @param gradient {@link LineGradient} object which provides information about drawing line.
	 * @param scale Axis on which the line will be presented. As for now supported are: Left axis as 0 or Right axis as 1.
	 * @return ExendableLine which is representation of added Line.
	 */
	@Override
	public IExtendable addGradientLine(IChartValue[] values, final LineGradient gradient, int scale) {
		return addGradientLine(values, gradient, scale, NO_TAG);
	}
	
	/**
	 * Method adds new gradient line to existing chart and updates the axes, but doesn't redraw the view.
	 * 
	 * @param values Points for Line.
	 * @param gradient {@link LineGradient} object which provides information about drawing line.
	 * @param scale Axis on which the line will be presented. As for now supported are: Left axis as 0 or Right axis as 1.
	 * @param tag Unique string containing name for Line added.
	 * @return ExendableLine which is representation of added Line.
	 */
	@Override
	public IExtendable addGradientLine(IChartValue[] values, final LineGradient gradient, int scale, String tag) {
		IExtendable extendableLine = addLineWithGradient(values, gradient, scale, tag);
		updateYAxes();
		updateXAxis();
		return extendableLine;
	}
	
	/**
	 * Method used to repaint images physically on screen. Should be called on definitely last stage when all modification has ended and all data changed.
	 */
	@Override
	public void redraw() {
		// Needs getView to have run first, since chartView is only set there.
		chartView.repaint();
	}
	
	/**
	 * Method used to get GraphicalView of certain charts.<br>
	 * Example use:<br><code>mChart = myForkChart.getView(Main.this);<br>
	 * ...<br>
	 * LinearLayout layout = (LinearLayout) findViewById(R.id.chart);<br>
	 * layout.removeAllViews();<br>
	 * layout.addView(mChart, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));</code>
	 * 
	 * @param context Context from which the View will be used.
	 * 		 
	 * @return GraphicalView which is current representation of the chart.
	 */
	@Override
	public org.achartengine.GraphicalView getView(Context context) {			
		// The chart types array is built from typesWithTags at this moment, so lines added
		// afterwards need getView to be called again.
		chartView = ChartFactory.getCombinedXYChartView(context, dataset, renderer, typesTagListToArray(typesWithTags));
		return chartView;
	}

	/**
	 * Returns intent object for adding to startActivity(). It is used to present chart as whole Activity as opposite of getView() method.
	 * 
     * @param context the context
     * @return the intent
     */
	@Override
    public Intent getIntent(Context context) {
      // This intent uses the cubic line chart only, not the combined types used by getView.
      return ChartFactory.getCubicLineChartIntent(context, dataset, renderer, 0.33f);
    }

	/**
	 * Method which limits panning of X axis to the range of the present points.
	 */
	private void updateXAxis () {
        AbstractChart.Extreme xExtremes = xExtremes();
        
        // Pan limits follow the data's X extremes; the Y part is zeroed because panning is enabled
        // on X only.
        renderer.setPanLimits(new double[]{xExtremes.getMin(), xExtremes.getMax(), 0, 0});
    }

	/**
	 * Method is used to implicity update both of Y axes labels with use of {@link #leftYAxisLabelCount} for more readable presentation.
	 */
	@Override
	public void updateYAxes () {
		AbstractChart.Extreme leftYExtremes = yExtremes(AXIS_SCALE.LEFT_AXIS.getScale());
		AbstractChart.Extreme rightYExtremes = yExtremes(AXIS_SCALE.RIGHT_AXIS.getScale());
		
		renderer.setYAxisMin(0);
		
		// Left maximum is rounded down to a multiple of 10 and raised by 10: max 47.3 gives 50,
		// max 50 gives 60. That value picks a label count from leftYAxisLabelCount, 8 when it has
		// no entry (e.g. above 150).
		int leftYaxisMax = ((int)(leftYExtremes.getMax()/10))*10 + 10;
		renderer.setYAxisMax(leftYaxisMax);
        
        int leftLabelsCount = 8;
        if (leftYAxisLabelCount.get(leftYaxisMax) != null)
        	leftLabelsCount = leftYAxisLabelCount.get(leftYaxisMax);
        
        int xVal, lBound, uBound, intervalDiff;
        
        // Its result is recomputed inside the loop below before any use.
        if(rightYExtremes.getMin()<=0) {
        	intervalDiff = Math.abs((int)Math.floor(rightYExtremes.getMin())) + Math.abs((int)Math.ceil(rightYExtremes.getMax())) + 1;
		} else
			intervalDiff = (int)Math.ceil(rightYExtremes.getMax())-(int)Math.floor(rightYExtremes.getMin());
        
        lBound = (int) Math.floor(rightYExtremes.getMin());
        uBound = (int) Math.ceil(rightYExtremes.getMax());
        // Right axis is adjusted only when it has any values
        if(rightYExtremes.getMax() != Double.MIN_VALUE && rightYExtremes.getMin() != Double.MAX_VALUE) {
        		// Candidate steps for the right axis, tried smallest first. The lower bound is
        		// moved down to a multiple of the step, and the first step whose span fits in
        		// fewer steps than the left axis has is taken. The top is then stretched to
        		// exactly leftLabelsCount - 1 steps so right labels line up with left grid lines.
        		// Example: right range 3..47, 6 left labels: step 10 gives 0..50.
        		int[] supportedIntervals = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 5000, 10000, 20000};
	            for (int ss : supportedIntervals) {
	            	xVal = (int)Math.floor(rightYExtremes.getMin());
	                // For negative minimums Java's remainder is negative, so this decrement still
	                // reaches the next lower multiple (-3 with step 5 gives -5).
	                while(xVal % ss != 0)
	                    xVal--;
	                intervalDiff = uBound - xVal;
	                int t = (uBound-xVal)/ss;
	                // Pick the first interval whose label count fits into the left axis label count
	                if((uBound-xVal)/ss < leftLabelsCount-1) {
	                    uBound = (xVal + ss*(leftLabelsCount - 1));
	                    renderer.setYAxisMin(xVal, AXIS_SCALE.RIGHT_AXIS.getScale());
	                    renderer.setYAxisMax(uBound, AXIS_SCALE.RIGHT_AXIS.getScale());
	                    break;
	                }
	            }
            }        		
	}
	
	/**
	 * Method used to add Line without Average bars and with gradient of colors.
	 * 
	 * @param values Points for Line.
	 * @param gradient {@link LineGradient} object which provides information about drawing line.
	 * @param scale Axis on which the line will be presented. As for now supported are: Left axis as 0 or Right axis as 1.
	 * @param tag Unique string containing name for Line added.
	 * @return ExendableLine object which provides ample functionality for drawed line.
	 */
	private IExtendable addLineWithGradient(IChartValue[] values, final LineGradient gradient, int scale, String tag) {
		int gradientEmergingRate = 0;
		
		ExtendableLine extendableLine;

		extendableLine = new ExtendableLine(this, this);
		// One series per gradient colour, each the same points drawn with its own colour and
		// width, stacked to form the gradient. Each adds a renderer, a series and a type entry, so
		// all share the tag and are removed together.
		for (int i = gradientEmergingRate; i < gradient.getColorsCount(); i++) {
			XYSeriesRenderer lineRenderer = new XYSeriesRenderer();
			
			lineRenderer.setColor(gradient.getColorAtIndex(i));
			lineRenderer.setLineWidth(gradient.getWidthAtIndex(i));

			lineRenderer.setPointStyle(POINT_STYLE);
		    lineRenderer.setFillPoints(true);
		    lineRenderer.setTag(tag);
		    renderer.addSeriesRenderer(lineRenderer);
		    	    
		    XYSeries linesDataSeries = buildScaleXYSeries("Test title", values, scale);
		    linesDataSeries.setTag(tag);
		    dataset.addSeries(linesDataSeries);
		    
		    typesWithTags.add(new TypeTagBundle("Cubic", tag));
		    
		    extendableLine.addSubChart(linesDataSeries);
		}
			
		return extendableLine;
	}
	
	/**
	 * Method used to add Line without Average bars and with solid color.
	 * 
	 * @param values Points for Line.
	 * @param color Solid color of Line.
	 * @param scale Axis on which the line will be presented. As for now supported are: Left axis as 0 or Right axis as 1.
	 * @param tag Unique string containing name for Line added.
	 * @return ExendableLine object which provides ample functionality for drawed line.
	 */
	private IExtendable addSolidLine(IChartValue[] values, int color, int scale, String tag) {
		XYSeriesRenderer lineRenderer = new XYSeriesRenderer();
		lineRenderer.setColor(color);

		//POINT STYLE
		lineRenderer.setPointStyle(POINT_STYLE);
		lineRenderer.setLineWidth(2);
		lineRenderer.setFillPoints(true);
		lineRenderer.setTag(tag);
		renderer.addSeriesRenderer(lineRenderer);
	    
		XYSeries lineDataSeries = buildScaleXYSeries("Test title", values, scale);
		lineDataSeries.setTag(tag);
		dataset.addSeries(lineDataSeries);
		
		typesWithTags.add(new TypeTagBundle("Cubic", tag));
		
		IExtendable extLine = new ExtendableLine(lineDataSeries, this, this);
		return extLine;
	}
	
	/**
	 * Method used to add average bar to chart under Line. Average values are very useful while presenting speed in relation to distance.
	 * Average value should be presented together with time elapsed.
	 * 
	 * @param sortedValues Points on which Average values on bars will be calculated.
	 * @param interval The intervals on X axis in which averaging for bar will be made. Often they would be one (kilometer) or another
	 * only when data has too few values to make everyone sense.
	 * @param tag Unique string containing name for Line added.
	 */
	private void addAverageBars (IChartValue[] sortedValues, double interval, String tag) {
		// Empty input adds no bar series, and calculateAverageValues would fail on index -1.
		if (sortedValues.length == 0) return;
		
		double[] barValues = calculateAverageValues(sortedValues, interval);
		
		SimpleSeriesRenderer barSeriesRenderer = new SimpleSeriesRenderer();
		barSeriesRenderer.setGradientEnabled(true);
		barSeriesRenderer.setGradientStart(0, BLACK_BAR_GRADIENT_START);
		barSeriesRenderer.setGradientStop(50, BLACK_BAR_GRADIENT_END);
		barSeriesRenderer.setTag(tag);
		// Bar renderer, series and type are all inserted at index 0 so they stay aligned by
		// position and bars draw beneath lines; these three lists must change together.
		renderer.addSeriesRenderer(0, barSeriesRenderer);
		
		org.achartengine.model.XYSeries barDataSeries = new org.achartengine.model.XYSeries("Test title");
		barDataSeries.setTag(tag);
		for (int i = 0; i < barValues.length; i++) {
			// Each bar is placed at the centre of its interval: interval 1.0 puts bar 2 at X 2.5.
			barDataSeries.add(i * interval + interval / 2, barValues[i]);
		}
		
		dataset.addSeries(0, barDataSeries);
		// The type list passed to the combined chart must match dataset order, hence index 0 here
		// as well.
		typesWithTags.add(0, new TypeTagBundle("Bar", tag));
	}
	
	/**
	 * Method calculates average values from Points between bars implicitly and returns average values calculated
	 * with gaps included.
	 * 
	 * @param sortedValues Points sorted by X value.
	 * @param interval Width of a single bar on X axis.
	 * @return Average value for each bar.
	 */
	private double[] calculateAverageValues (IChartValue[] sortedValues, double interval) {
		// One bar per interval up to the last point's X, rounded up: last X 2.3 with interval 1.0
		// gives ceil(2.3) = 3 bars. Assumes values are sorted by X, non-empty and interval is
		// non-zero; X is taken as starting at 0.
		int columnCount = (int)Math.ceil(sortedValues[sortedValues.length-1].getXvalue() / interval);
		double[] barValues = new double[columnCount];

		int j = 1;		
		double percents, prevPercents, twoPointsAverage;
		double singleAverage;
		double remainingX, newIntervalX, remainingPercents;
		IChartValue prevValue = sortedValues[0];
		IChartValue actValue;
		for (int i = 0; i < columnCount; i++) {
			singleAverage = 0;
			percents = 0;
			// X values are compared after scaling by 100000 and rounding, so floating error below
			// 0.00001 does not push a point into the wrong bar (e.g. 0.99999999 vs 1.0 counts as
			// the boundary).
			while (j < sortedValues.length && Math.round(sortedValues[j].getXvalue()*100000) < Math.round((i+1)*interval*100000)) {
				//calculate average value for 'mathematic' interval between averages
				prevPercents = percents;
				// Fraction of the current bar covered up to this point; 2.3 % 1.0 / 1.0 gives 0.3.
				// Each segment adds its width fraction times the mean of its two end Y values
				// (trapezoid rule), so the bar holds a width-weighted average.
				percents = (sortedValues[j].getXvalue() % interval) / interval;
				twoPointsAverage = (prevValue.getYvalue() + sortedValues[j].getYvalue()) / 2;
				singleAverage += (percents - prevPercents) * twoPointsAverage;
				prevValue = sortedValues[j];
				j++;
			}
			// The next point lies on or past the bar's right edge, so the segment from the last
			// read point to the edge is still missing from this bar.
			if (j < sortedValues.length && Math.round(sortedValues[j].getXvalue()*100000) >= Math.round((i+1)*interval*100000)) {
				//last value for this interval has not been read yet, so i consider it on the end of an interval for mathematic purpose
				newIntervalX = sortedValues[j].getXvalue() - prevValue.getXvalue();
				remainingPercents = 1 - percents;				
				remainingX = (i+1)*interval - prevValue.getXvalue();
				actValue = sortedValues[j];
				
				double valueCoeficient = remainingX / newIntervalX;
				double addValue = actValue.getYvalue()*valueCoeficient + prevValue.getYvalue()*(1-valueCoeficient);
				twoPointsAverage = (prevValue.getYvalue() + addValue) / 2;
				singleAverage += twoPointsAverage * remainingPercents;
				
				// When the next point is beyond the edge, a synthetic point at the edge becomes
				// the start of the next bar so that bar's first segment begins exactly at its left
				// boundary; when it sits on the edge, the real point is consumed instead.
				if(Math.round(sortedValues[j].getXvalue()*100000) > Math.round((i+1)*interval*100000))  //not equals
					prevValue = new ChartValue((i+1)*interval, addValue);
				else {
					prevValue = sortedValues[j];
					j++;
				}
			}
			// A bar with no points and no following point keeps 0.
			barValues[i] = singleAverage;
		}
		
		return barValues;
	}
	
	private String[] typesTagListToArray (List<TypeTagBundle> bundleList) {
		String[] result = new String[bundleList.size()];
		for (int i = 0; i < bundleList.size(); i++)
			result[i] = bundleList.get(i).getType();
		return result;
	}
	
	public static enum AXIS_SCALE {
		LEFT_AXIS(0), RIGHT_AXIS(1);
		
		private int scale;
		
		AXIS_SCALE(int scale) {
			this.scale = scale;
		}
		
		public int getScale() {
			return scale;
		}
	}
	
	@Override
	public void setLeftAxisLabelsColor(int yAxisLabelsColor) {
		renderer.setYLabelsColor(AXIS_SCALE.LEFT_AXIS.getScale(), yAxisLabelsColor);
	}
	
	@Override
	public void setRightAxisLabelsColor(int yAxisLabelsColor) {
		renderer.setYLabelsColor(AXIS_SCALE.RIGHT_AXIS.getScale(), yAxisLabelsColor);
	}
	
	public void setAxisLabels(String leftYLabel, String rightYLabel, String xLabel) {
		renderer.setXTitle(xLabel);
		renderer.setYTitle(leftYLabel);
		renderer.setYTitle(rightYLabel, AXIS_SCALE.RIGHT_AXIS.getScale());	
	}
	
	class TypeTagBundle {
		private final String type;
		private final String tag;
		
		public TypeTagBundle (String type, String tag) {
			this.type = type;
			this.tag = tag;
		}
		
		public String getType() {
			return type;
		}
	    
		public String getTag() {
			return tag;
		}
	}
}
