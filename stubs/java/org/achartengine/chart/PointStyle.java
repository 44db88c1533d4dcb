// Stand-in for AChartEngine (the project's modified copy), written from the project's calls.
package org.achartengine.chart;

/** How the points of a line are marked: a dot, or a circle of the renderer's point size. */
public enum PointStyle {
    /**
     * This stub has only POINT and CIRCLE; AChartEngine's PointStyle has more styles.
     */
    POINT, CIRCLE
}
