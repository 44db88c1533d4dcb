// Stand-in for AChartEngine (the project's modified copy), written from the project's calls.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The settings of one chart and its series renderers, series renderer i drawing dataset series i.
 * Each Y scale has its own axis range, title and label colour; an axis bound left unset (NaN)
 * follows the data. Margins are top, left, bottom, right in pixels.
 */
public class XYMultipleSeriesRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private final int scales;
    private final double[] xMin, xMax, yMin, yMax;
    private final String[] yTitles;
    private final int[] yLabelsColors;
    private final Align[] yLabelsAligns, yAxisAligns;
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    private String chartTitle = "", xTitle = "";
    private float axisTitleTextSize = 12, chartTitleTextSize = 15, labelsTextSize = 10, legendTextSize = 12;
    private float pointSize = 3;
    /**
     * These default margins are 10, 30, 10, 10 in this stub; AChartEngine's default renderer
     * starts with 20, 30, 10, 20.
     */
    private int[] margins = { 10, 30, 10, 10 };
    private int backgroundColor = Color.BLACK, marginsColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private int axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY;
    private int xLabels = 5, yLabels = 5;
    private boolean showGrid, showLegend = true;
    private Align xLabelsAlign = Align.CENTER;
    private boolean zoomXEnabled = true, zoomYEnabled = true, panXEnabled = true, panYEnabled = true;
    private double[] panLimits, zoomLimits;
    private double barSpacing;
    private boolean clickEnabled;
    private int selectableBuffer = 15;

    public XYMultipleSeriesRenderer() {
        this(1);
    }

    public XYMultipleSeriesRenderer(int scales) {
        this.scales = scales;
        // Unset bounds are NaN in this stub; AChartEngine marks an unset minimum with
        // Double.MAX_VALUE and an unset maximum with its negative.
        xMin = nans(scales);
        xMax = nans(scales);
        yMin = nans(scales);
        yMax = nans(scales);
        yTitles = new String[scales];
        Arrays.fill(yTitles, "");
        yLabelsColors = new int[scales];
        Arrays.fill(yLabelsColors, Color.LTGRAY);
        yLabelsAligns = new Align[scales];
        yAxisAligns = new Align[scales];
        for (int i = 0; i < scales; i++) {
            yLabelsAligns[i] = i == 0 ? Align.RIGHT : Align.LEFT;
            yAxisAligns[i] = i == 0 ? Align.LEFT : Align.RIGHT;
        }
    }

    private static double[] nans(int n) {
        double[] values = new double[n];
        Arrays.fill(values, Double.NaN);
        return values;
    }

    public int getScalesCount() {
        return scales;
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) {
        renderers.add(index, renderer);
    }

    public void removeSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.remove(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public List<SimpleSeriesRenderer> getRenderersByTag(String tag) {
        List<SimpleSeriesRenderer> tagged = new ArrayList<SimpleSeriesRenderer>();
        for (SimpleSeriesRenderer renderer : renderers) {
            if (tag == null ? renderer.getTag() == null : tag.equals(renderer.getTag())) {
                tagged.add(renderer);
            }
        }
        return tagged;
    }

    public void setXAxisMin(double min) {
        setXAxisMin(min, 0);
    }

    /**
     * This stub only stores the bound. AChartEngine also records the first value set for a scale
     * as that scale's initial range.
     */
    public void setXAxisMin(double min, int scale) {
        xMin[scale] = min;
    }

    public double getXAxisMin(int scale) {
        return xMin[scale];
    }

    public void setXAxisMax(double max) {
        setXAxisMax(max, 0);
    }

    public void setXAxisMax(double max, int scale) {
        xMax[scale] = max;
    }

    public double getXAxisMax() {
        return getXAxisMax(0);
    }

    public double getXAxisMax(int scale) {
        return xMax[scale];
    }

    public void setYAxisMin(double min) {
        setYAxisMin(min, 0);
    }

    public void setYAxisMin(double min, int scale) {
        yMin[scale] = min;
    }

    public double getYAxisMin(int scale) {
        return yMin[scale];
    }

    public void setYAxisMax(double max) {
        setYAxisMax(max, 0);
    }

    public void setYAxisMax(double max, int scale) {
        yMax[scale] = max;
    }

    public double getYAxisMax(int scale) {
        return yMax[scale];
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setYTitle(String title) {
        setYTitle(title, 0);
    }

    public void setYTitle(String title, int scale) {
        yTitles[scale] = title;
    }

    public String getYTitle(int scale) {
        return yTitles[scale];
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    /** The colour of the chart and axis titles. */
    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public void setYLabelsColor(int scale, int color) {
        yLabelsColors[scale] = color;
    }

    public int getYLabelsColor(int scale) {
        return yLabelsColors[scale];
    }

    /** How many numeric X labels are drawn; 0 leaves only the text labels. */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getXLabels() {
        return xLabels;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void clearXTextLabels() {
        xTextLabels.clear();
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setXLabelsAlign(Align align) {
        xLabelsAlign = align;
    }

    public Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public void setYLabelsAlign(Align align) {
        setYLabelsAlign(align, 0);
    }

    /** Where the labels of a scale stand against its axis: RIGHT puts them before it. */
    public void setYLabelsAlign(Align align, int scale) {
        yLabelsAligns[scale] = align;
    }

    public Align getYLabelsAlign(int scale) {
        return yLabelsAligns[scale];
    }

    public void setYAxisAlign(Align align, int scale) {
        yAxisAligns[scale] = align;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomXEnabled = x;
        zoomYEnabled = y;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panXEnabled = x;
        panYEnabled = y;
    }

    public boolean isPanXEnabled() {
        return panXEnabled;
    }

    public boolean isPanYEnabled() {
        return panYEnabled;
    }

    /** Minimum x, maximum x, minimum y and maximum y that panning may show. */
    public void setPanLimits(double[] limits) {
        panLimits = limits;
    }

    public double[] getPanLimits() {
        return panLimits;
    }

    public void setZoomLimits(double[] limits) {
        zoomLimits = limits;
    }

    /** The gap between neighbouring bars, as a share of their spacing. */
    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    /** How far in pixels from a point a tap still selects it. */
    public void setSelectableBuffer(int buffer) {
        selectableBuffer = buffer;
    }

    public int getSelectableBuffer() {
        return selectableBuffer;
    }
}
