// Stand-in for AChartEngine (the project's modified copy), written from the project's calls.
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * How one series is drawn: its colour, or a vertical gradient from one y value's colour to
 * another's, and whether its values are written beside its points.
 */
public class SimpleSeriesRenderer {
    private int color = Color.BLUE;
    private boolean displayChartValues;
    private boolean gradientEnabled;
    private double gradientStartValue;
    private int gradientStartColor;
    private double gradientStopValue;
    private int gradientStopColor;
    private String tag;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDisplayChartValues(boolean display) {
        this.displayChartValues = display;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setGradientEnabled(boolean enabled) {
        this.gradientEnabled = enabled;
    }

    public boolean isGradientEnabled() {
        return gradientEnabled;
    }

    public void setGradientStart(double value, int color) {
        gradientStartValue = value;
        gradientStartColor = color;
    }

    public double getGradientStartValue() {
        return gradientStartValue;
    }

    public int getGradientStartColor() {
        return gradientStartColor;
    }

    public void setGradientStop(double value, int color) {
        gradientStopValue = value;
        gradientStopColor = color;
    }

    public double getGradientStopValue() {
        return gradientStopValue;
    }

    public int getGradientStopColor() {
        return gradientStopColor;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
