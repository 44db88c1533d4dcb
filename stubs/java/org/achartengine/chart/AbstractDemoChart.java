// Stand-in for AChartEngine (the project's modified copy), written from the project's calls.
package org.achartengine.chart;

import android.content.Context;
import android.graphics.Color;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** A chart that builds its own view, with helpers for the colours, renderer and dataset of its lines. */
public abstract class AbstractDemoChart {

    public abstract String getName();

    public abstract String getDesc();

    public abstract GraphicalView buildGraphicalView(Context context);

    /** n colours with their hues spread evenly. */
    protected int[] buildColors(int n) {
        int[] colors = new int[n];
        for (int i = 0; i < n; i++) {
            colors[i] = Color.HSVToColor(new float[] { 360f * i / n, 0.8f, 1f });
        }
        return colors;
    }

    protected PointStyle[] buildPointStyles(int n, PointStyle style) {
        PointStyle[] styles = new PointStyle[n];
        Arrays.fill(styles, style);
        return styles;
    }

    /** A renderer with one line renderer per colour, marked with the point style of the same index. */
    protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        for (int i = 0; i < colors.length; i++) {
            XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
            seriesRenderer.setColor(colors[i]);
            seriesRenderer.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(seriesRenderer);
        }
        return renderer;
    }

    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
            String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }

    /**
     * One series per title, series i pairing the dates of x.get(i) (as milliseconds) with the values
     * of y.get(i). A slot with no date gives no point.
     */
    protected XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> x, List<double[]> y) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (int i = 0; i < titles.length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            Date[] dates = x.get(i);
            double[] values = y.get(i);
            for (int k = 0; k < dates.length; k++) {
                series.add(dates[k].getTime(), values[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }
}
