// Stand-in for AChartEngine (the project's modified copy), written from the project's calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanEvent;
import org.achartengine.tools.PanListener;

/**
 * A chart as a view. It draws series i of the dataset with series renderer i, as bars where its
 * chart type is "Bar" and as a line with its points otherwise, scaled into the axis ranges of its
 * Y scale. A y of Double.MAX_VALUE is no point: nothing is drawn there and the line breaks. A drag
 * pans the axes within the pan limits and tells the pan listeners; after a tap,
 * getCurrentSeriesAndPoint gives the point nearest to it.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    /** Chart type per series, null for a time chart (all lines). */
    private final String[] types;
    /** X labels as times in this format, or null for numbers. */
    private final SimpleDateFormat timeFormat;
    private final DecimalFormat numberFormat = new DecimalFormat("0.##");
    private final List<PanListener> panListeners = new ArrayList<PanListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX, touchY;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            String[] types, String timeFormat) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.types = types;
        this.timeFormat = timeFormat == null ? null : new SimpleDateFormat(timeFormat);
    }

    public void repaint() {
        postInvalidate();
    }

    public void addPanListener(PanListener listener) {
        panListeners.add(listener);
    }

    /**
     * The point nearest to the last touch, within the renderer's selectable buffer (for a bar, its
     * distance from the bar), or null when clicks are not enabled or none is that near. Of equally
     * near points the first series' wins.
     */
    public SeriesSelection getCurrentSeriesAndPoint() {
        RectF plot = plotArea();
        if (!renderer.isClickEnabled() || plot.isEmpty()) {
            return null;
        }
        SeriesSelection nearest = null;
        double nearestDistance = renderer.getSelectableBuffer();
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            double[] xRange = range(true, scaleOf(series));
            double[] yRange = range(false, scaleOf(series));
            float halfBar = isBar(i) ? barHalfWidth(series, xRange, plot) : 0;
            for (int j = 0; j < series.getItemCount(); j++) {
                double y = series.getY(j);
                if (y == Double.MAX_VALUE) {
                    continue;
                }
                float px = toX(series.getX(j), xRange, plot);
                float py = toY(y, yRange, plot);
                float base = isBar(i) ? toY(baseline(yRange), yRange, plot) : py;
                double dx = Math.max(0, Math.abs(touchX - px) - halfBar);
                double dy = Math.max(0, Math.max(Math.min(py, base) - touchY, touchY - Math.max(py, base)));
                double distance = Math.hypot(dx, dy);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = new SeriesSelection(i, j, series.getX(j), y);
                }
            }
        }
        return nearest;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag is handled here, as a pan, and there is no pinch zoom;
        // AChartEngine's GraphicalView hands touches to a touch handler that also zooms when the
        // renderer enables zoom.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            pan(touchX, touchY, event.getX(), event.getY());
        }
        // The last touch is stored on every event, so getCurrentSeriesAndPoint measures from
        // wherever the finger was last seen; AChartEngine's GraphicalView stores the touch point
        // for that lookup only on ACTION_DOWN.
        touchX = event.getX();
        touchY = event.getY();
        super.onTouchEvent(event);
        // Every event is reported as consumed, unlike AChartEngine, which returns true only when
        // its touch handler used the event and otherwise returns what View.onTouchEvent gives.
        return true;
    }

    private void pan(float oldX, float oldY, float newX, float newY) {
        RectF plot = plotArea();
        if (plot.isEmpty() || !renderer.isPanXEnabled() && !renderer.isPanYEnabled()) {
            return;
        }
        double[] limits = renderer.getPanLimits();
        for (int scale = 0; scale < renderer.getScalesCount(); scale++) {
            if (renderer.isPanXEnabled()) {
                double[] r = range(true, scale);
                double shift = limit((oldX - newX) * (r[1] - r[0]) / plot.width(), r, limits, 0);
                renderer.setXAxisMin(r[0] + shift, scale);
                renderer.setXAxisMax(r[1] + shift, scale);
            }
            if (renderer.isPanYEnabled()) {
                double[] r = range(false, scale);
                double shift = limit((newY - oldY) * (r[1] - r[0]) / plot.height(), r, limits, 2);
                renderer.setYAxisMin(r[0] + shift, scale);
                renderer.setYAxisMax(r[1] + shift, scale);
            }
        }
        for (PanListener listener : panListeners) {
            listener.panApplied(new PanEvent(oldX, newX));
        }
        invalidate();
    }

    /** The shift kept within limits[k] and limits[k + 1]; none when the range is wider than them. */
    private static double limit(double shift, double[] range, double[] limits, int k) {
        if (limits == null || limits.length < k + 2) {
            return shift;
        }
        double lowest = limits[k] - range[0];
        double highest = limits[k + 1] - range[1];
        if (lowest > highest) {
            return 0;
        }
        return Math.max(lowest, Math.min(highest, shift));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF plot = plotArea();
        if (plot.isEmpty()) {
            return;
        }
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getMarginsColor());
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(plot, paint);
        }
        drawAxes(canvas, plot);
        canvas.save();
        canvas.clipRect(plot);
        for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++) {
            drawSeries(canvas, plot, i);
        }
        canvas.restore();
        if (renderer.isShowLegend()) {
            drawLegend(canvas, plot);
        }
    }

    private void drawAxes(Canvas canvas, RectF plot) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(renderer.getXLabelsAlign());
        double[] xRange = range(true, 0);
        float labelY = plot.bottom + renderer.getLabelsTextSize() * 1.2f;
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            drawXLabel(canvas, plot, xRange, label.getKey(), label.getValue(), labelY);
        }
        int count = renderer.getXLabels();
        for (int k = 0; k < count; k++) {
            double x = count == 1 ? xRange[0] : xRange[0] + k * (xRange[1] - xRange[0]) / (count - 1);
            drawXLabel(canvas, plot, xRange, x, format(x, timeFormat != null), labelY);
        }

        count = renderer.getYLabels();
        for (int scale = 0; scale < renderer.getScalesCount(); scale++) {
            if (scale > 0 && !scaleUsed(scale)) {
                continue;
            }
            double[] yRange = range(false, scale);
            float axisX = scale == 0 ? plot.left : plot.right;
            Align align = renderer.getYLabelsAlign(scale);
            float textX = align == Align.RIGHT ? axisX - 3 : align == Align.LEFT ? axisX + 3 : axisX;
            paint.setTextAlign(align);
            for (int k = 0; k < count; k++) {
                double y = count == 1 ? yRange[0] : yRange[0] + k * (yRange[1] - yRange[0]) / (count - 1);
                float py = toY(y, yRange, plot);
                if (scale == 0 && renderer.isShowGrid()) {
                    paint.setColor(renderer.getAxesColor());
                    paint.setAlpha(80);
                    canvas.drawLine(plot.left, py, plot.right, py, paint);
                }
                paint.setColor(renderer.getYLabelsColor(scale));
                canvas.drawText(format(y, false), textX, py + renderer.getLabelsTextSize() / 3, paint);
            }
            paint.setColor(renderer.getAxesColor());
            canvas.drawLine(axisX, plot.top, axisX, plot.bottom, paint);
            paint.setColor(renderer.getLabelsColor());
            paint.setTextSize(renderer.getAxisTitleTextSize());
            paint.setTextAlign(scale == 0 ? Align.LEFT : Align.RIGHT);
            canvas.drawText(renderer.getYTitle(scale), scale == 0 ? plot.left + 3 : plot.right - 3,
                    plot.top + renderer.getAxisTitleTextSize(), paint);
            paint.setTextSize(renderer.getLabelsTextSize());
        }

        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextSize(renderer.getAxisTitleTextSize());
        paint.setTextAlign(Align.RIGHT);
        canvas.drawText(renderer.getXTitle(), plot.right - 3, plot.bottom - 3, paint);
        paint.setTextSize(renderer.getChartTitleTextSize());
        paint.setTextAlign(Align.CENTER);
        canvas.drawText(renderer.getChartTitle(), plot.centerX(), plot.top - 3, paint);
    }

    private void drawXLabel(Canvas canvas, RectF plot, double[] xRange, double x, String text, float labelY) {
        if (x < xRange[0] || x > xRange[1]) {
            return;
        }
        float px = toX(x, xRange, plot);
        if (renderer.isShowGrid()) {
            paint.setColor(renderer.getAxesColor());
            paint.setAlpha(80);
            canvas.drawLine(px, plot.top, px, plot.bottom, paint);
        }
        paint.setColor(renderer.getXLabelsColor());
        canvas.drawText(text, px, labelY, paint);
    }

    private void drawSeries(Canvas canvas, RectF plot, int i) {
        XYSeries series = dataset.getSeriesAt(i);
        SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
        double[] xRange = range(true, scaleOf(series));
        double[] yRange = range(false, scaleOf(series));
        paint.setColor(seriesRenderer.getColor());
        if (isBar(i)) {
            float halfBar = barHalfWidth(series, xRange, plot);
            float base = toY(baseline(yRange), yRange, plot);
            paint.setStyle(Paint.Style.FILL);
            if (seriesRenderer.isGradientEnabled()) {
                float startY = toY(seriesRenderer.getGradientStartValue(), yRange, plot);
                float stopY = toY(seriesRenderer.getGradientStopValue(), yRange, plot);
                if (startY == stopY) {
                    paint.setColor(seriesRenderer.getGradientStopColor());
                } else {
                    paint.setShader(new LinearGradient(0, startY, 0, stopY, seriesRenderer.getGradientStartColor(),
                            seriesRenderer.getGradientStopColor(), Shader.TileMode.CLAMP));
                }
            }
            for (int j = 0; j < series.getItemCount(); j++) {
                if (series.getY(j) != Double.MAX_VALUE) {
                    float px = toX(series.getX(j), xRange, plot);
                    float py = toY(series.getY(j), yRange, plot);
                    canvas.drawRect(px - halfBar, Math.min(py, base), px + halfBar, Math.max(py, base), paint);
                }
            }
            paint.setShader(null);
        } else {
            XYSeriesRenderer lineRenderer = seriesRenderer instanceof XYSeriesRenderer
                    ? (XYSeriesRenderer) seriesRenderer : new XYSeriesRenderer();
            paint.setStrokeWidth(lineRenderer.getLineWidth());
            float lastX = 0, lastY = 0;
            boolean connected = false;
            for (int j = 0; j < series.getItemCount(); j++) {
                if (series.getY(j) == Double.MAX_VALUE) {
                    connected = false;
                    continue;
                }
                float px = toX(series.getX(j), xRange, plot);
                float py = toY(series.getY(j), yRange, plot);
                if (connected) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(lastX, lastY, px, py, paint);
                }
                if (lineRenderer.getPointStyle() == PointStyle.CIRCLE) {
                    paint.setStyle(lineRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                    canvas.drawCircle(px, py, renderer.getPointSize(), paint);
                } else {
                    canvas.drawPoint(px, py, paint);
                }
                connected = true;
                lastX = px;
                lastY = py;
            }
            paint.setStrokeWidth(1);
        }
        if (seriesRenderer.isDisplayChartValues()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(renderer.getLabelsTextSize());
            paint.setTextAlign(Align.CENTER);
            for (int j = 0; j < series.getItemCount(); j++) {
                if (series.getY(j) != Double.MAX_VALUE) {
                    canvas.drawText(format(series.getY(j), false), toX(series.getX(j), xRange, plot),
                            toY(series.getY(j), yRange, plot) - 4, paint);
                }
            }
        }
    }

    private void drawLegend(Canvas canvas, RectF plot) {
        float size = renderer.getLegendTextSize();
        float x = plot.left;
        float y = getHeight() - size * 0.4f;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size);
        paint.setTextAlign(Align.LEFT);
        for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++) {
            String title = String.valueOf(dataset.getSeriesAt(i).getTitle());
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawRect(x, y - size * 0.7f, x + size * 0.7f, y, paint);
            paint.setColor(renderer.getLabelsColor());
            canvas.drawText(title, x + size, y, paint);
            x += size * 2 + paint.measureText(title);
        }
    }

    /** The view less the margins, and less room for the X labels and the legend below. */
    private RectF plotArea() {
        int[] margins = renderer.getMargins();
        float below = renderer.getXLabels() > 0 || !renderer.getXTextLabels().isEmpty()
                ? renderer.getLabelsTextSize() * 1.5f : 0;
        if (renderer.isShowLegend()) {
            below += renderer.getLegendTextSize() * 1.5f;
        }
        return new RectF(margins[1], margins[0], getWidth() - margins[3], getHeight() - Math.max(margins[2], below));
    }

    /**
     * The axis range of a scale: the renderer's bounds, a bound left unset following the data; a
     * range of no width is widened to one unit around it.
     */
    private double[] range(boolean x, int scale) {
        double min = x ? renderer.getXAxisMin(scale) : renderer.getYAxisMin(scale);
        double max = x ? renderer.getXAxisMax(scale) : renderer.getYAxisMax(scale);
        if (Double.isNaN(min) || Double.isNaN(max)) {
            double dataMin = Double.MAX_VALUE;
            double dataMax = -Double.MAX_VALUE;
            for (XYSeries series : dataset.getSeries()) {
                if (x || scaleOf(series) == scale) {
                    for (int j = 0; j < series.getItemCount(); j++) {
                        if (series.getY(j) != Double.MAX_VALUE) {
                            double value = x ? series.getX(j) : series.getY(j);
                            dataMin = Math.min(dataMin, value);
                            dataMax = Math.max(dataMax, value);
                        }
                    }
                }
            }
            min = Double.isNaN(min) ? dataMin : min;
            max = Double.isNaN(max) ? dataMax : max;
        }
        if (!(max > min && max - min < Double.POSITIVE_INFINITY)) {
            double centre = Math.abs(min) < Double.MAX_VALUE ? min : 0;
            min = centre - 0.5;
            max = centre + 0.5;
        }
        return new double[] { min, max };
    }

    private boolean scaleUsed(int scale) {
        for (XYSeries series : dataset.getSeries()) {
            if (scaleOf(series) == scale) {
                return true;
            }
        }
        return false;
    }

    private int scaleOf(XYSeries series) {
        return Math.min(series.getScaleNumber(), renderer.getScalesCount() - 1);
    }

    private boolean isBar(int series) {
        return types != null && series < types.length && "Bar".equals(types[series]);
    }

    /** Bars stand on 0, or on the nearer end of the Y range when 0 is outside it. */
    private static double baseline(double[] yRange) {
        return Math.max(yRange[0], Math.min(yRange[1], 0));
    }

    /** Half the smallest x step of the series in pixels (a step of one unit for a single point), less the bar spacing. */
    private float barHalfWidth(XYSeries series, double[] xRange, RectF plot) {
        double step = Double.MAX_VALUE;
        for (int j = 1; j < series.getItemCount(); j++) {
            double gap = Math.abs(series.getX(j) - series.getX(j - 1));
            if (gap > 0) {
                step = Math.min(step, gap);
            }
        }
        if (step == Double.MAX_VALUE) {
            step = 1;
        }
        double pixels = step * plot.width() / (xRange[1] - xRange[0]);
        return (float) Math.max(1, pixels * (1 - renderer.getBarSpacing()) / 2);
    }

    private static float toX(double x, double[] xRange, RectF plot) {
        return (float) (plot.left + (x - xRange[0]) * plot.width() / (xRange[1] - xRange[0]));
    }

    private static float toY(double y, double[] yRange, RectF plot) {
        return (float) (plot.bottom - (y - yRange[0]) * plot.height() / (yRange[1] - yRange[0]));
    }

    private String format(double value, boolean time) {
        return time ? timeFormat.format(new Date((long) value)) : numberFormat.format(value);
    }
}
