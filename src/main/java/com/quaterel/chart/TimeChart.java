/*
 * Builds a combined achartengine chart of line and bar series over a shared dataset and renderer.
 * It can also let the user pick a point, which is then marked by a translucent highlight bar. Each
 * add method inserts a renderer, a series and a type string at the same position in three parallel
 * lists, so index i in each describes one series. After setSelectable, the highlight takes the
 * last slot, and PREDEFINED_RENDERER makes later insertions land before it. getView must run
 * before setSelected or redraw, because both repaint the view it stores. Clicks reach setSelected
 * through the listeners getView installs.
 */
package com.quaterel.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import com.quaterel.chart.gradient.BarGradient;
import com.quaterel.chart.gradient.LineGradient;
import com.quaterel.chart.model.ChartValue;
import com.quaterel.chart.model.IChartValue;
import com.quaterel.chart.model.ILabeledChartValue;
import com.quaterel.chart.model.RendererDatasetBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanEvent;
import org.achartengine.tools.PanListener;

public class TimeChart extends AbstractChart implements ITimeChart {

    private static final String CLICKABLE_TAG = "CLICKABLE";
    private static final String RECOMMENDATION_TAG = "RECOMMENDATION";
    private static final String NO_TAG = "NO_TAG";
    private static final String VALUES_TAG = "VALUES";

    /**
     * Set by the pan listener when a drag moves far enough, so the click that ends a drag is not
     * taken as a selection. The next click resets it.
     */
    private int panMoved = 0;
    /**
     * Selection currently shown by the highlight. It is null until the first click and again after
     * clear, and its X value lets setSelected ignore repeated clicks at the same X.
     */
    public SeriesSelection selectedPoint;

    /**
     * Chart type of each series ("Cubic" or "Bar"), kept in the same order as the series renderers
     * and the dataset series. getView hands it to the combined chart.
     */
    private final List<String> types = new ArrayList<String>();
    /**
     * Renderer and series of the highlight bar created by setSelectable; null while the chart is
     * not selectable.
     */
    private RendererDatasetBundle highlightBundle;
    private Boolean selectable = false;
    /**
     * Number of slots at the end of the parallel lists reserved for the highlight: 0 normally and
     * 1 after setSelectable. Insertions go at size minus this value, and clear leaves this many
     * entries in place.
     */
    private int PREDEFINED_RENDERER = 0;
    private ITimeChart.SelectionCallback callback = null;

    /**
     * Maps a series tag to another series tag, so that checkForTransformation can redirect a click
     * on the first series to a series carrying the second.
     */
    private final Map<String, String> transformationBundle = new HashMap<String, String>();

    /**
     * Builds new TimeChart
     *
     * @param displayMetrics display metrics reference
     */
    public TimeChart(final DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
        dataset = new XYMultipleSeriesDataset();
        renderer = new XYMultipleSeriesRenderer();

        // Zoom and pan work on X only, and the X window starts at 0 to 10 until setXAxisRange
        // changes it.
        renderer.setZoomEnabled(true, false);
        renderer.setShowLegend(false);
        renderer.setPointSize(7f);
        renderer.setAxisTitleTextSize(getScaledDensityFontSize(13f));
        renderer.setChartTitleTextSize(getScaledDensityFontSize(16f));
        renderer.setLabelsTextSize(getScaledDensityFontSize(11f));
        renderer.setLegendTextSize(getScaledDensityFontSize(11f));
        renderer.setMargins(new int[]{0, 0, 0, 0});
        renderer.setBackgroundColor(Color.rgb(255, 255, 255));
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setAxesColor(Color.GRAY);
        renderer.setXLabelsColor(Color.GRAY);
        renderer.setMarginsColor(Color.rgb(255, 255, 255));
        renderer.setXLabels(10);
        renderer.setYLabels(10);
        renderer.setXAxisMin(0d);
        renderer.setXAxisMax(10d);
        renderer.setPanEnabled(true, false);
        renderer.setShowGrid(true);
        renderer.setBarSpacing(0.2f);
        renderer.setApplyBackgroundColor(true);
    }

    /**
     * Sets bar spacing between bar series
     *
     * @param spacing space between individual bar series
     */
    public void setBarSpacing(double spacing) {
        renderer.setBarSpacing(spacing);
    }

    /**
     * Sets the possibility to zoom on selected axes
     *
     * @param xZoomEnabled true enables x axis zoom
     * @param yZoomEnabled true enables y axis zoom
     */
    public void setZoomEnabled(Boolean xZoomEnabled, Boolean yZoomEnabled) {
        renderer.setZoomEnabled(xZoomEnabled, yZoomEnabled);
    }

    /**
     * Sets range of X Axis
     *
     * @param from low bound of range
     * @param to   high bound of range
     */
    public void setXAxisRange(double from, double to) {
        renderer.setXAxisMin(from);
        renderer.setXAxisMax(to);
    }

    @Override
    public void setTitles(final String chartTitle, final String xAxisLabel, final String yAxisLabel) {
        // All three titles are set to the empty string whatever is passed in.
        renderer.setChartTitle("");
        renderer.setXTitle("");
        renderer.setYTitle("");
    }

    @Override
    public void setSelectable(ITimeChart.SelectionCallback callback) {
        this.callback = callback;
        // From here on every add method inserts before the highlight series created below, and
        // clear keeps it.
        PREDEFINED_RENDERER = 1;
        this.selectable = true;
        renderer.setClickEnabled(true);
        renderer.setSelectableBuffer(5000);

        //adds highlighter
        final SimpleSeriesRenderer highlightRenderer = new SimpleSeriesRenderer();
        // An alpha of 110 out of 255 makes the white highlight bar partly transparent.
        highlightRenderer.setColor(Color.argb(110, 255, 255, 255));
        final XYSeries highlightDataset = new XYSeries("title");
        // The highlight renderer, series and "Bar" type are appended last in all three lists at
        // once, keeping them aligned.
        renderer.addSeriesRenderer(highlightRenderer);
        dataset.addSeries(highlightDataset);
        types.add("Bar");

        this.highlightBundle = new RendererDatasetBundle(highlightRenderer, highlightDataset);
    }

    /**
     * A later call with the same source tag replaces the earlier target.
     */
    public void addTransformationBundle(String seriesTagTransforFrom, String seriesTagTransformTo) {
        transformationBundle.put(seriesTagTransforFrom, seriesTagTransformTo);
    }

    /**
     * Returns a selection on the first series with the mapped target tag whose Y at the same point
     * index is nonzero. When the tag has no mapping or no such series exists, the given selection
     * comes back unchanged. Example: with A mapped to B, a click on point 3 of a series tagged A,
     * where series 2 is tagged B and holds 5 at index 3, yields series 2, point 3, that X and
     * value 5.
     */
    public SeriesSelection checkForTransformation(SeriesSelection newSelectedPoint) {
        String selectedPointSeriesTag = dataset.getSeriesAt(newSelectedPoint.getSeriesIndex()).getTag();

        if (transformationBundle.get(selectedPointSeriesTag) != null) {
            String transformToTag = transformationBundle.get(selectedPointSeriesTag);
            int newSelectPointIndex = newSelectedPoint.getPointIndex();

            for (int i = 0; i < dataset.getSeriesCount(); i++) {
                final XYSeries serie = dataset.getSeriesAt(i);

                // A zero Y is a zero-height point, such as those addColorFullBars writes outside a
                // band, so the search moves on.
                if (transformToTag.equals(serie.getTag()) && serie.getY(newSelectPointIndex) != 0) {
                    return new SeriesSelection(i,
                            newSelectPointIndex,
                            serie.getX(newSelectPointIndex),
                            serie.getY(newSelectPointIndex));
                }
            }
        } return newSelectedPoint;
    }

    /**
     * Set the newSelectedPoint as selected point.
     *
     * @param newSelectedPoint SeriesSelection object describing the point
     */
    public void setSelected(SeriesSelection newSelectedPoint) {
        // A click at the same X as the current selection does nothing: no repaint and no callback.
        // The X values are compared as exact doubles.
        if (this.selectedPoint == null || this.selectedPoint.getXValue() != newSelectedPoint.getXValue()) {
            newSelectedPoint = this.checkForTransformation(newSelectedPoint);

            String seriesTag = dataset.getSeriesAt(newSelectedPoint.getSeriesIndex()).getTag();
            // Selections on CLICKABLE or RECOMMENDATION series are stored with value 0, so the
            // highlight drawn for them has zero height.
            if (TimeChart.CLICKABLE_TAG.equals(seriesTag) || TimeChart.RECOMMENDATION_TAG.equals(seriesTag)) {
                this.selectedPoint = new SeriesSelection(newSelectedPoint.getSeriesIndex(),
                        newSelectedPoint.getPointIndex(),
                        newSelectedPoint.getXValue(),
                        0d);
            } else {
                selectedPoint = newSelectedPoint;
            }

            // The last series is the highlight added by setSelectable, so selection depends on
            // setSelectable having run first.
            final XYSeries data = dataset.getSeriesAt(dataset.getSeriesCount() - 1);
            final int selectedPointIndex = selectedPoint.getPointIndex();

            // The highlight is rebuilt as two points, the chosen one plus a zero-height neighbour,
            // as fixTheBugWithSingleColumn pads single bars. X 4 with value 12 gives (3, 0) and
            // (4, 12). X 0 gives (0, v) and (1, 0), so the neighbour never sits at a negative X.
            data.clear();
            if (selectedPoint.getXValue() > 0) {
                data.add(selectedPoint.getXValue() - 1, 0);
            }
            data.add(selectedPoint.getXValue(), selectedPoint.getValue());
            if (selectedPoint.getXValue() <= 0) {
                data.add(selectedPoint.getXValue() + 1, 0);
            }

            this.chartView.repaint();

            // The callback receives the point index, not the X value, of the final selection after
            // any transformation.
            if (callback != null) {
                callback.callCallback(selectedPointIndex);
            }
        }
    }

    /**
     * Returns the last selected point, if no point was selected, returns null
     *
     * @return last selected point or null if no point was selected yet
     */
    public SeriesSelection getSelectedPoint() {
        return selectedPoint;
    }

    @Override
    public IExtendable addGradientLine(IChartValue[] values, LineGradient lineGradient) {
        return addGradientLine(values, lineGradient, NO_TAG);
    }

    @Override
    public IExtendable addGradientLine(IChartValue[] values, LineGradient lineGradient, String tag) {

        // One ExtendableLine collects every sub-series added below.
        final ExtendableLine gradientExtendableLine = new ExtendableLine(this, this);

        //now adds lines regarding to the gradient
        for (int i = 0; i < lineGradient.getColorsCount(); i++) {
            XYSeriesRenderer lineRenderer = buildLineSeriesRenderer(lineGradient.getColorAtIndex(i),
                    lineGradient.getWidthAtIndex(i),
                    PointStyle.POINT,
                    true);

            // Inserting at count minus PREDEFINED_RENDERER keeps the highlight last. The dataset
            // and types use the same offset so all three lists stay aligned.
            renderer.addSeriesRenderer(renderer.getSeriesRendererCount() - PREDEFINED_RENDERER, lineRenderer);
            XYSeries lineDatas = buildXYSeries("title", values);
            lineDatas.setTag(tag);
            dataset.addSeries(dataset.getSeriesCount() - PREDEFINED_RENDERER, lineDatas);
            types.add(types.size() - PREDEFINED_RENDERER, "Cubic");
            gradientExtendableLine.addSubChart(lineDatas);
        }

        // Pan limits and the Y range are recomputed from the whole dataset after every add.
        updateAxes();

        return gradientExtendableLine;
    }

    @Override
    public IExtendable addLine(IChartValue[] values, int lineColor) {
        return addLine(values, lineColor, NO_TAG);
    }



    @Override
    public IExtendable addLine(IChartValue[] values, int lineColor, String tag) {
        // Fixed width of 3 with a circle marker at each point.
        XYSeriesRenderer lineRender = buildLineSeriesRenderer(lineColor, 3, PointStyle.CIRCLE, true);

        renderer.addSeriesRenderer(renderer.getSeriesRendererCount()- PREDEFINED_RENDERER, lineRender);
        XYSeries lineDatas = buildXYSeries("title", values);
        lineDatas.setTag(tag);
        dataset.addSeries(dataset.getSeriesCount() - PREDEFINED_RENDERER, lineDatas);
        types.add(types.size() - PREDEFINED_RENDERER, "Cubic");

        updateAxes();

        return new ExtendableLine(lineDatas, this, this);
    }

    @Override
    public void addBars(IChartValue[] values, int color) {
        addBars(values, color, NO_TAG);
    }

    @Override
    public void addBars(IChartValue[] values, int color, String tag) {
        // A single value is padded to two points before the series is built.
        IChartValue[] fixedValues = fixTheBugWithSingleColumn(values);

        final SimpleSeriesRenderer barRender = new SimpleSeriesRenderer();
        barRender.setColor(color);
        renderer.addSeriesRenderer(renderer.getSeriesRendererCount()- PREDEFINED_RENDERER, barRender);
        final XYSeries barDatas = buildXYSeries("title", fixedValues);
        barDatas.setTag(tag);
        dataset.addSeries(dataset.getSeriesCount() - PREDEFINED_RENDERER, barDatas);
        types.add(types.size() - PREDEFINED_RENDERER, "Bar");

        updateAxes();
    }



    @Override
    public void addGradientBars(IChartValue[] barDatasValues, int gradientStart, int gradientStop) {
        addGradientBars(barDatasValues, gradientStart, gradientStop, NO_TAG);
    }

    @Override
    public void addGradientBars(IChartValue[] barDatasValues, int gradientStart, int gradientStop, String tag) {
        final XYSeries barDatas = buildXYSeries("title", fixTheBugWithSingleColumn(barDatasValues));
        barDatas.setTag(tag);
        // The series is built before its renderer so that its own lowest and highest Y can anchor
        // the gradient ends.
        dataset.addSeries(dataset.getSeriesCount() - PREDEFINED_RENDERER, barDatas);

        final SimpleSeriesRenderer gradientBarRenderer = new SimpleSeriesRenderer();
        gradientBarRenderer.setGradientEnabled(true);
        // Colour runs from gradientStart at this series' lowest Y to gradientStop at its highest.
        // A padded single bar adds a 0, which then becomes the lowest Y.
        gradientBarRenderer.setGradientStart(barDatas.getMinY(), gradientStart);
        gradientBarRenderer.setGradientStop(barDatas.getMaxY(), gradientStop);

        renderer.addSeriesRenderer(renderer.getSeriesRendererCount()- PREDEFINED_RENDERER, gradientBarRenderer);
        types.add(types.size() - PREDEFINED_RENDERER, "Bar");

        updateAxes();
    }

    /**
     * Adds colorfull bars
     * values and recommenedValues must have the same lenght
     *
     * @param values            values
     * @param recommenedValues  recommened values
     * @param intervals         intervals between various gradients
     * @param gradients         bar gradients
     */
    @Override
    public void addColorFullBars(IChartValue[] values, IChartValue[] recommenedValues, double[] intervals, BarGradient[] gradients){
        addColorFullBars(values, recommenedValues, intervals, gradients, NO_TAG);
    }

    /**
     * Adds colorfull bars
     * values and recommenedValues must have the same lenght
     *
     * @param values            values
     * @param recommenedValues  recommened values
     * @param intervals         intervals between various gradients
     * @param gradients         bar gradients
     * @param tag               serie tag
     */
    @Override
    public void addColorFullBars(IChartValue[] values, IChartValue[] recommenedValues, double[] intervals, BarGradient[] gradients, String tag) {
        // Splits the values by the ratio of each value to its recommended value into one bar
        // series per gradient. Each series covers one ratio band and is added through
        // addGradientBars under the same tag.
        if (values.length != recommenedValues.length) {
            throw new IllegalArgumentException("Values length and recommenedValues length must be the same");
        }

        // n gradients need n - 1 band boundaries.
        if (intervals.length != gradients.length - 1) {
            throw new IllegalArgumentException("Intervals must have gradients - 1 values");
        }

        double startInterval = 0;
        double endInterval = 0;

        for(int i = 0; i < gradients.length; i++){
            if (i == 0) {
                // Double.MIN_VALUE is the smallest positive double, so the first band starts just
                // above zero, and a ratio of zero or below fits no band.
                startInterval = Double.MIN_VALUE;
            } else {
                startInterval = endInterval;
            }
            // Band i holds ratios above its start and up to its end. With intervals {0.8, 1.0} and
            // three gradients the bands are (0, 0.8], (0.8, 1.0] and (1.0, MAX_VALUE]. A value of
            // 90 against 100 gives 0.9 and lands in the middle band.
            if (i == gradients.length - 1) {
                endInterval = Double.MAX_VALUE;
            } else {
                endInterval = intervals[i];
            }

            final IChartValue[] singleIntervalValues = new ChartValue[values.length];
            for(int j = 0; j < values.length; j++) {
                // A recommended value of zero gives an infinite or NaN ratio, which fits no band,
                // so that point is zero in every band series.
                final double planFullfilment = values[j].getYvalue() / recommenedValues[j].getYvalue();
                if (planFullfilment > startInterval && planFullfilment <= endInterval ) {
                    singleIntervalValues[j] = new ChartValue(values[j].getXvalue(), values[j].getYvalue());
                } else {
                    // Points outside the band are kept at zero height rather than dropped. Every
                    // band series therefore shares the same X positions and point indices, which
                    // lets checkForTransformation look up the same index across series.
                    singleIntervalValues[j] = new ChartValue(values[j].getXvalue(), 0);
                }
            }

            this.addGradientBars(singleIntervalValues, gradients[i].getColorStart(), gradients[i].getColorStop(), tag);
        }

        updateAxes();
    }

    /**
     * A one-value array gets a zero-height point one X unit to its right. Arrays of any other
     * length, including empty ones, are returned as they are.
     */
    private IChartValue[] fixTheBugWithSingleColumn(IChartValue[] values) {
        if(values.length == 1){
            IChartValue dumbValue = new ChartValue(values[0].getXvalue()+1, 0);
            return new IChartValue[] {values[0], dumbValue};
        }
        else{
            return values;
        }
    }

    @Override
    public void addLabeledBars(ILabeledChartValue[] values, int color) {
        addLabeledBars(values, color, NO_TAG);
    }

    @Override
    public void addLabeledBars(ILabeledChartValue[] values, int color, String tag) {
        // Numeric X labels are switched off and each X gets its text label instead. Labels pile up
        // across calls until clear removes them.
        renderer.setXLabels(0);
        for (int i = 0; i < values.length; i++) {
            renderer.addXTextLabel(values[i].getXvalue(), values[i].getLabel());
        }
        addBars(values, color, tag);
    }

    @Override
    public void addLabeledGradientBars(ILabeledChartValue[] barDatasValues, int gradientStart, int gradientStop) {
        addLabeledGradientBars(barDatasValues, gradientStart, gradientStop, NO_TAG);
    }

    @Override
    public void addLabeledGradientBars(ILabeledChartValue[] barDatasValues, int gradientStart, int gradientStop, String tag) {
        // Same labelling as addLabeledBars, applied before the gradient bars are added.
        renderer.setXLabels(0);
        for (int i = 0; i < barDatasValues.length; i++) {
            renderer.addXTextLabel(barDatasValues[i].getXvalue(), barDatasValues[i].getLabel());
        }
        addGradientBars(barDatasValues, gradientStart, gradientStop, tag);
    }

    @Override
    public void addLabeledColorfullBars(ILabeledChartValue[] labeledValues, IChartValue[] recommenedValues,
                                        double[] intervals, BarGradient[] gradients) {
        addLabeledColorfullBars(labeledValues, recommenedValues, intervals, gradients, NO_TAG);
    }

    @Override
    public void addLabeledColorfullBars(ILabeledChartValue[] labeledValues, IChartValue[] recommenedValues,
                                        double[] intervals, BarGradient[] gradients, String tag) {
        // Same labelling as addLabeledBars; the ratio banding then happens in addColorFullBars.
        renderer.setXLabels(0);
        for (int i = 0; i < labeledValues.length; i++) {
            renderer.addXTextLabel(labeledValues[i].getXvalue(), labeledValues[i].getLabel());
        }
        addColorFullBars(labeledValues, recommenedValues, intervals, gradients, tag);
    }

    @Override
    public void redraw() {
        // Repaints the view stored by getView.
        this.chartView.repaint();
    }

    @Override
    public void clear() {
        selectedPoint = null;

        // Counts are read once up front because the lists shrink inside the loops.
        final int typesCount = types.size();
        final int renderersCount = renderer.getSeriesRendererCount();
        final int datasetCount = dataset.getSeriesCount();

        // Removing index 0 repeatedly deletes all but the last PREDEFINED_RENDERER entries, so the
        // highlight renderer, series and type survive.
        for (int i = 0; i < renderersCount-  PREDEFINED_RENDERER; i++){
            renderer.removeSeriesRenderer(renderer.getSeriesRendererAt(0));
        }

        for (int i = 0; i < datasetCount - PREDEFINED_RENDERER; i++){
            dataset.removeSeries(0);
        }

        for (int i = 0; i < typesCount - PREDEFINED_RENDERER; i++) {
            types.remove(types.get(0));
        }

        // The highlight series is emptied so no bar from the old selection remains.
        if (highlightBundle != null) {
            highlightBundle.getDataset().clear();
        }

        // Text labels go, but the X label count set by the labeled methods stays. The tag mapping,
        // the callback and the axis settings are also kept.
        this.renderer.clearXTextLabels();
    }

    @Override
    public GraphicalView getView(final Context context) {
        // types is copied into an array here, so the view gets the series types known at this
        // call.
        this.chartView = ChartFactory.getCombinedXYChartView(context, this.dataset,
                this.renderer, this.types.toArray(new String[this.types.size()]));

        if (selectable) {
            this.chartView.addPanListener(new PanListener() {
                @Override
                public void panApplied(PanEvent e) {
                    // A pan counts as a drag only when X moved by more than 5 between the old and
                    // new positions.
                    if (Math.abs(e.getOldX() - e.getNewX()) > 5) {
                        panMoved = 1;
                    }
                }
            });

            this.chartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click that follows a drag only clears the flag. Any other click selects
                    // the series point under it, if there is one.
                    if (panMoved > 0) {
                        panMoved = 0;
                    } else {
                        panMoved = 0;

                        SeriesSelection seriesSelection = chartView.getCurrentSeriesAndPoint();
                        if (seriesSelection != null) {
                            setSelected(seriesSelection);
                        }
                    }
                }
            });
        }

        return this.chartView;
    }

    private void updateAxes(){
        final Extreme xAxisExtreme = xExtremes(0);
        updateXaxis(xAxisExtreme);

        final Extreme yAxisExtreme = yExtremes(0);
        updateYaxis(yAxisExtreme);
    }

    private void updateXaxis(Extreme xAxisRange) {
        //+- 1 means that the bars can't touch the axes
        double[] pan_limits = {xAxisRange.getMin() -1 , xAxisRange.getMax() + 1, 0, 0};
        // X pan is limited to one unit beyond the data extremes. The Y limits are left at 0 and 0,
        // and Y pan is off in the constructor.
        this.renderer.setPanLimits(pan_limits);
    }

    @Override
    public void updateYAxes() {
    }

    private void updateYaxis(Extreme yAxisRange) {
        this.renderer.setYAxisMin(yAxisRange.getMin());
        // Adds 10% headroom above the largest value: a maximum of 50 gives an axis top of 55.
        this.renderer.setYAxisMax(yAxisRange.getMax() + ( 0.1 * yAxisRange.getMax()));
    }

}
