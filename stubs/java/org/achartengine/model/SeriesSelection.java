// Stand-in for AChartEngine (the project's modified copy), written from the project's calls.
package org.achartengine.model;

/** A point of a chart: its series index, its index in the series and its x and y values. */
public class SeriesSelection {
    private final int seriesIndex;
    private final int pointIndex;
    private final double xValue;
    private final double value;

    public SeriesSelection(int seriesIndex, int pointIndex, double xValue, double value) {
        this.seriesIndex = seriesIndex;
        this.pointIndex = pointIndex;
        this.xValue = xValue;
        this.value = value;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public double getXValue() {
        return xValue;
    }

    public double getValue() {
        return value;
    }
}
