package me.dorrorix.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The display's metrics, kept from the first screen that sets them. Until then, those of the
 * system resources: dpToPx can run first, in a screen that is opened on its own.
 */
public class MetricsHelper {

	/**
	 * Null until setDisplayMetrics runs; getDisplayMetrics uses the system resources' metrics in
	 * the meantime.
	 */
	private static DisplayMetrics displayMetrics;

	public static void setDisplayMetrics(Activity activity) {
		displayMetrics = com.quaterel.chart.helper.MetricsHelper.getMetricsFromActivity(activity);
	}

	private static DisplayMetrics getDisplayMetrics() {
		return displayMetrics != null ? displayMetrics : Resources.getSystem().getDisplayMetrics();
	}

	/**
	 * Density scales dp to px: 10 dp at density 2.0 gives 20 px.
	 */
	public static float dpToPx(float dp) {
		return dp * getDisplayMetrics().density;
	}

	/**
	 * Screen width in pixels.
	 */
	public static int getWidth() {
		return getDisplayMetrics().widthPixels;
	}

	/**
	 * Screen height in pixels.
	 */
	public static int getHeight() {
		return getDisplayMetrics().heightPixels;
	}
}
