// Stand-in for AChartEngine (the project's modified copy), written from the project's calls.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/** A series drawn as a line: its width and how its points are marked. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private PointStyle pointStyle = PointStyle.POINT;
    private float lineWidth = 1;
    private boolean fillPoints;

    public void setPointStyle(PointStyle style) {
        this.pointStyle = style;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setFillPoints(boolean fill) {
        this.fillPoints = fill;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }
}
