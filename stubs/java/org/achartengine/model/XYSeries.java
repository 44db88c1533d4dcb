// Stand-in for AChartEngine (the project's modified copy), written from the project's calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one line or bar series, in the order they were added, drawn against the Y scale
 * given by its scale number. An empty series has min Double.MAX_VALUE and max -Double.MAX_VALUE.
 */
public class XYSeries {
    private final String title;
    private final int scaleNumber;
    private final List<Double> xs = new ArrayList<Double>();
    private final List<Double> ys = new ArrayList<Double>();
    private String tag;
    private double minX, maxX, minY, maxY;

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
        clear();
    }

    public void add(double x, double y) {
        xs.add(x);
        ys.add(y);
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
    }

    public void clear() {
        xs.clear();
        ys.clear();
        minX = minY = Double.MAX_VALUE;
        maxX = maxY = -Double.MAX_VALUE;
    }

    public int getItemCount() {
        return xs.size();
    }

    public double getX(int index) {
        return xs.get(index);
    }

    public double getY(int index) {
        return ys.get(index);
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    public String getTitle() {
        return title;
    }

    public int getScaleNumber() {
        return scaleNumber;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
