package com.quaterel.chart;

import com.quaterel.chart.model.IChartValue;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYSeries;

/**
 * Implementation of IExtendable for line chart types used to create
 * animating chart. It stores references to one or more XYSeries
 * managed and animated by chart.
 */
public class ExtendableLine implements IExtendable {

	private final List<XYSeries> dataseries = new ArrayList<XYSeries>();
	private Boolean isAutoXUpdatable = true;
	private final IRedrawable chartView;
	private final AbstractChart parentChart;

	/**
	 * Constructs empty extendable line chart and keeps the references to
	 * parent chart and view used for automatic updating of boundaries and
	 * redrawing the line.
	 * 
	 * @param chartView - parent view to redraw.
	 * @param parentChart - parent chart to adjust line extremes boundaries
	 */
	public ExtendableLine(IRedrawable chartView, AbstractChart parentChart) {
		this.chartView = chartView;
		this.parentChart = parentChart;
	}

	/**
	 * Constructs extendable line chart with initial line contained in dataset
	 * parameter, and keeps the references to parent chart and view used for
	 * automatic updating of boundaries and redrawing the line.
	 * 
	 * @param dataset - chart line dataset
	 * @param chartView - parent view to redraw.
	 * @param parentChart - parent chart to adjust line extremes boundaries
	 */
	public ExtendableLine(XYSeries dataset, IRedrawable chartView,
			AbstractChart parentChart) {
		dataseries.add(dataset);

		this.chartView = chartView;
		this.parentChart = parentChart;
	}
	
	public void addChartPoint(IChartValue newValue) {
		
		// Every series gets the same point, for example the line and the sub chart added through
		// addSubChart.
		for (XYSeries singleSerie : dataseries) {
			singleSerie.add(newValue.getXvalue(), newValue.getYvalue());
		}
		
		if (isAutoXUpdatable && !dataseries.isEmpty()) {
			// The x window follows the scale of the first series only. A line built with the empty
			// constructor has no series, and no axis to update, until addSubChart has been called.
			parentChart.updateXAxis(newValue, dataseries.get(0).getScaleNumber());
			parentChart.updateYAxis(newValue);
		}
		
		// The chart is redrawn even when auto update is off, so new points show within the current
		// window.
		chartView.redraw();
	}
	
	public void setAutoXAxisUpdate(Boolean autoUpdate) {
		this.isAutoXUpdatable = autoUpdate;
	}
	
	public void addSubChart(XYSeries dataset) {
		dataseries.add(dataset);
	}

}
