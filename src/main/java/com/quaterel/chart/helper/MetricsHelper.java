/*
 * Fills a new DisplayMetrics from the default display of the activity's window manager and returns
 * it for the chart constructors.
 */
package com.quaterel.chart.helper;

import android.app.Activity;
import android.util.DisplayMetrics;

public class MetricsHelper {

	/**
	 * The metrics of the activity's display.
	 */
	public static DisplayMetrics getMetricsFromActivity(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
