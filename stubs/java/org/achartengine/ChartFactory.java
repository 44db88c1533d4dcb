// Stand-in for AChartEngine (the project's modified copy), written from the project's calls.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Makes chart views of a dataset and its renderer. */
public class ChartFactory {

    /**
     * A view drawing series i as chart type types[i] ("Bar", or a line for "Cubic"). The types are
     * copied: series added later are drawn as lines.
     */
    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String[] types) {
        // Series and renderer counts are not checked here; AChartEngine throws
        // IllegalArgumentException when they differ.
        return new GraphicalView(context, dataset, renderer, types.clone(), null);
    }

    /** A view drawing every series as a line over x values in milliseconds, labelled in the given date format. */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, dataset, renderer, null, format);
    }

    /**
     * An intent for a whole-screen cubic line chart. This stand-in has no chart activity and
     * nothing in the project starts this intent, so it names none.
     */
    public static Intent getCubicLineChartIntent(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, float smoothness) {
        return new Intent();
    }
}
