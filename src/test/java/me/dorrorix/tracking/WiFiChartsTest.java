/*
 * Checks the two Wi-Fi chart screens against scans stored through Host, with the clock fixed. Each
 * chart is built by launching its activity with Robolectric and reading the dataset of the chart
 * view placed in chartContainer. A scan that is too old, or that saw no access point, must not
 * appear. An access point missing from a later scan shows Double.MAX_VALUE at that scan's time.
 */
package me.dorrorix.tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import me.dorrorix.util.TimeHelper;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The two Wi-Fi charts of the last ten minutes of scans. */
@RunWith(RobolectricTestRunner.class)
public class WiFiChartsTest {
	private static final long MINUTE = 60000;

	@Before
	public void newProcess() throws Exception {
		Host.reset();
		// 12 * 60 minutes puts the fixed clock 12 hours after the epoch, so every scan time below
		// stays positive.
		Host.startClockAt(12 * 60 * MINUTE);
	}

	@After
	public void reset() throws Exception {
		Host.reset();
	}

	@Test
	public void chartsDrawEachAccessPointOfTheLastTenMinutes() {
		long now = TimeHelper.currentTimeMillis();
		// Twenty minutes old, so "00:33" must not become a series.
		Host.storeScan(now - 20 * MINUTE, "00:33", -50);
		Host.storeScan(now - 8 * MINUTE, "00:11", -60, "00:22", -70);
		// A scan that saw no access point takes no place on the time axis.
		Host.storeScan(now - 5 * MINUTE);
		Host.storeScan(now - 3 * MINUTE, "00:11", -55);

		XYMultipleSeriesDataset levels = dataset(WiFiChartActivity.class);
		assertEquals(2, levels.getSeriesCount());
		assertEquals("00:11", levels.getSeriesAt(0).getTitle());
		// Levels are expected as positive numbers: -60 and -55 dBm plot as 60 and 55.
		assertArrayEquals(new double[] { 60, 55 }, ys(levels.getSeriesAt(0)), 0);
		// Series 1 is "00:22", seen only at -8 minutes; at the -3 minute scan it holds
		// Double.MAX_VALUE, placed at that scan's time as the next check shows.
		assertArrayEquals(new double[] { 70, Double.MAX_VALUE }, ys(levels.getSeriesAt(1)), 0);
		assertEquals(now - 3 * MINUTE, levels.getSeriesAt(1).getX(1), 0);

		XYMultipleSeriesDataset seen = dataset(WiFiConnectedChartActivity.class);
		// The connected chart plots each access point's row number instead of its level: 1 for
		// "00:11" and 2 for "00:22", with the same gap.
		assertArrayEquals(new double[] { 1, 1 }, ys(seen.getSeriesAt(0)), 0);
		assertArrayEquals(new double[] { 2, Double.MAX_VALUE }, ys(seen.getSeriesAt(1)), 0);
	}

	private static XYMultipleSeriesDataset dataset(Class<? extends Activity> chart) {
		Activity activity = Robolectric.buildActivity(chart).setup().get();
		// The chart is the container's first child, and its dataset is read from that view's
		// private field by reflection.
		return ReflectionHelpers.getField(((ViewGroup) activity.findViewById(R.id.chartContainer)).getChildAt(0), "dataset");
	}

	private static double[] ys(XYSeries series) {
		double[] ys = new double[series.getItemCount()];
		for (int i = 0; i < ys.length; i++) {
			ys[i] = series.getY(i);
		}
		return ys;
	}
}
