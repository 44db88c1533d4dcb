/*
 * Holds the achartengine renderer, dataset, view and display metrics that subclasses fill in, and
 * keeps the visible axes in step with the data as points arrive. Series and series renderers are
 * built from IChartValue arrays. The extreme helpers scan every series in the dataset, or only
 * those on one scale, for their x or y bounds. The axis update methods read those bounds, so the
 * renderer and dataset must be set before any of them is called.
 */
package com.quaterel.chart;

import android.util.DisplayMetrics;

import com.quaterel.chart.model.IChartValue;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class AbstractChart {
	protected XYMultipleSeriesRenderer renderer;
	protected XYMultipleSeriesDataset dataset;
	protected GraphicalView chartView;
	protected DisplayMetrics displayMetrics;

	public XYMultipleSeriesDataset getDataset() {
		return this.dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return this.renderer;
	}

	/**
	 * Follows the newest point only when the user is viewing the right end of the data. The window
	 * width is kept, and every scale is shifted. For example, with pan limit 100 and window
	 * 80..100, the width is 20 and the threshold is 100 - 1 = 99. Since 100 > 99, a point at x 105
	 * moves the window to 85..105. Had the user panned to 50..70, the window would stay put.
	 */
	public void updateXAxis(IChartValue newValue, int scale) {
		Extreme xExtreme = xExtremes();

		if (newValue.getXvalue() > this.renderer.getXAxisMax()) {
			double displayedInterval = this.renderer.getXAxisMax(scale)
					- this.renderer.getXAxisMin(scale);
			double maxXpanLimit = this.renderer.getPanLimits()[1];

			if (this.renderer.getXAxisMax() > maxXpanLimit - 0.05 * displayedInterval) {
				for (int i = 0; i < this.renderer.getScalesCount(); i++) {
					this.renderer.setXAxisMax(newValue.getXvalue(), i);
					this.renderer.setXAxisMin(
							(newValue.getXvalue() - (displayedInterval)), i);
				}
			}

		}

		// The check above reads the pan limit from the previous call, so the limits are widened
		// only after it. The y pan limits are set to zero here.
		renderer.setPanLimits(new double[] { xExtreme.getMin(),
				xExtreme.getMax(), 0, 0 });
	}

	public void updateYAxis(IChartValue newValue) {
		// With one scale, the y range fits all series on scale 0. Multi-scale charts leave the
		// fitting to the subclass.
		if (this.renderer.getScalesCount() < 2) {
			Extreme yExtreme = yExtremes(0);
			this.renderer.setYAxisMax(yExtreme.max);
			this.renderer.setYAxisMin(yExtreme.min);
		} else {
			updateYAxes();
		}
	}

	/**
	 * Multiplies by the device's scaledDensity; a 12 size at density 1.5 gives 18.
	 */
	public float getScaledDensityFontSize(float fontSize) {
		return fontSize * this.displayMetrics.scaledDensity;
	}

	public float getScaledDensitySize(float size) {
		return size * this.displayMetrics.scaledDensity;
	}

	protected XYSeriesRenderer buildLineSeriesRenderer(int lineColor,
			int lineWidth, PointStyle linePointStyle, Boolean fillLinePoints) {
		XYSeriesRenderer lineSeriesRenderer = new XYSeriesRenderer();
		lineSeriesRenderer.setColor(lineColor);
		lineSeriesRenderer.setPointStyle(linePointStyle);
		lineSeriesRenderer.setLineWidth(lineWidth);
		lineSeriesRenderer.setFillPoints(fillLinePoints);

		return lineSeriesRenderer;
	}

	protected SimpleSeriesRenderer buildBarSeriesRenderer(int color,
			Boolean displayChartValues) {
		SimpleSeriesRenderer barSeriesRenderer = new SimpleSeriesRenderer();
		barSeriesRenderer.setColor(color);
		barSeriesRenderer.setDisplayChartValues(displayChartValues);

		return barSeriesRenderer;
	}

	protected XYSeries buildXYSeries(String title, IChartValue[] data) {
		return buildScaleXYSeries(title, data, 0);
	}

	/**
	 * Adds one point per element, in array order, and binds the series to the given scale's y
	 * axis. An empty array gives an empty series.
	 */
	protected XYSeries buildScaleXYSeries(String title, IChartValue[] data, int scale) {
		XYSeries series = new XYSeries(title, scale);

		for (int i = 0; i < data.length; i++) {
			series.add(data[i].getXvalue(), data[i].getYvalue());
		}
		return series;
	}

	public abstract void updateYAxes();

	public static class Extreme {
		private double min;
		private double max;

		public Extreme(double min, double max) {
			this.min = min;
			this.max = max;
		}

		public double getMin() {
			return this.min;
		}

		public double getMax() {
			return this.max;
		}

		public void setMin(double newMin) {
			this.min = newMin;
		}

		public void setMax(double newMax) {
			this.max = newMax;
		}
	}

	/**
	 * The sentinels stay as returned when no series exists, giving min Double.MAX_VALUE above max
	 * -Double.MAX_VALUE.
	 */
	public Extreme yExtremes() {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		XYSeries series[] = this.dataset.getSeries();
		for (XYSeries xyserie : series) {
			if (xyserie.getMaxY() > max) {
				max = xyserie.getMaxY();
			}
			if (xyserie.getMinY() < min) {
				min = xyserie.getMinY();
			}
		}
		return new Extreme(min, max);
	}

	/**
	 * Series on other scales are skipped, so a scale with no series returns the same inverted
	 * sentinels.
	 */
	public Extreme yExtremes(int scale) {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		XYSeries series[] = this.dataset.getSeries();
		for (XYSeries xyserie : series) {
			if (xyserie.getScaleNumber() == scale) {
				if (xyserie.getMaxY() > max) {
					max = xyserie.getMaxY();
				}
				if (xyserie.getMinY() < min) {
					min = xyserie.getMinY();
				}
			}
		}
		return new Extreme(min, max);
	}

	public Extreme xExtremes() {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		XYSeries series[] = this.dataset.getSeries();
		for (XYSeries xyserie : series) {
			if (xyserie.getMaxX() > max) {
				max = xyserie.getMaxX();
			}
			if (xyserie.getMinX() < min) {
				min = xyserie.getMinX();
			}
		}
		return new Extreme(min, max);
	}

	public Extreme xExtremes(int scale) {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		XYSeries series[] = this.dataset.getSeries();
		for (XYSeries xyserie : series) {
			if (xyserie.getScaleNumber() == scale) {
				if (xyserie.getMaxX() > max) {
					max = xyserie.getMaxX();
				}
				if (xyserie.getMinX() < min) {
					min = xyserie.getMinX();
				}
			}
		}
		return new Extreme(min, max);
	}

}
