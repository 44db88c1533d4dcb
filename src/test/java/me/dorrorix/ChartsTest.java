/*
 * Drives the chart screens under Robolectric against report and plan rows inserted through the
 * content resolver, with the clock pinned to noon GMT on 5 May 2014 so that the current month and
 * year are fixed. Each test fills the stores first and then builds the activity, so the first load
 * already sees the rows. The exception is the last test, which inserts after opening to check the
 * redraw. setUp makes AsyncTasks run inline and pins the clock. tearDown clears the clock and
 * closes both database singletons so the next test starts from fresh stores. Helpers tap chart
 * columns, read labels, and pull the achartengine dataset or renderer out of a chart view by
 * reflection.
 */
package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quaterel.chart.model.ITimeChartValue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import me.dorrorix.provider.DorrorixDatabase;
import me.dorrorix.provider.models.Recommendation;
import me.dorrorix.statistics.provider.DurationDataProvider;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.util.TimeHelper;
import me.dorrorix.util.TimeSource;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The charts: the Charts tab, the speed chart of a report, the comparison and time chart screens,
 * and the period sums they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = context.getContentResolver();

	@Before
	public void setUp() {
		// The app's AsyncTasks run at once; their results come as the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// The pinned time is gmt(2014, MAY, 5, 12), so a tap on column 2 of the day view lands on
		// 3 May and the month view runs January to December 2014.
		TimeHelper.setTimeSource(new TimeSource() {
			public long currentTimeMillis() {
				return gmt(2014, Calendar.MAY, 5, 12);
			}
		});
	}

	@After
	public void tearDown() {
		// Clearing the time source and closing both database singletons keeps one test's clock and
		// rows from leaking into the next.
		TimeHelper.setTimeSource(null);
		DorrorixDatabase.getInstance(context).close();
		ActivityDatabase.getInstance(context).close();
	}

	/**
	 * Builds epoch millis in GMT whatever the default zone is. clear() zeroes the seconds and
	 * milliseconds that getInstance fills from the current time, and month is Calendar's
	 * zero-based constant. For example, gmt(2014, Calendar.MAY, 5, 12) is noon GMT on 5 May 2014.
	 */
	private static long gmt(int year, int month, int day, int hour) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.clear();
		calendar.set(year, month, day, hour, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Writes a report row straight to the Reports URI with type and device fixed at 1. Distance is
	 * in metres, so 4000 shows as "4.00" km. Duration is in milliseconds, so 3000000 shows as
	 * "0:50:00".
	 */
	private void insertReport(long dateStart, int score, float distance, long duration) {
		ContentValues values = new ContentValues();
		values.put("activity_type_id", 1);
		values.put("device_id", 1);
		values.put("date_start", dateStart);
		values.put("score", score);
		values.put("distance", distance);
		values.put("duration", duration);
		cr.insert(ActivityContract.Reports.CONTENT_URI, values);
	}

	private static void idle() {
		// Runs the queued main-looper messages. With the inline executor, that is where AsyncTask
		// results reach the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the chart at the foot of a column, with columns 0 to 9 in view. */
	private static void tapColumn(ChartsActivity activity, int column) {
		View chart = ((ViewGroup) activity.findViewById(R.id.chartView)).getChildAt(0);
		// Centres the tap in one of ten equal columns. On a 1000 px wide chart, column 2 is at x =
		// 1000 * 2.5 / 10 = 250.
		float x = chart.getWidth() * (column + 0.5f) / 10f;
		// Taps 20 px above the bottom edge, at the foot of the column.
		float y = chart.getHeight() - 20;
		// A down at time 0 and an up at time 10 in the same place form a single tap.
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static String text(ChartsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ChartsActivity openChartsTab() {
		// As MainActivity's tab starts it
		return Robolectric.buildActivity(ChartsActivity.class, new Intent(context, ChartsActivity.class)).setup().get();
	}

	@Test
	public void chartsTabShowsTheTotalsOfATappedPeriod() {
		// The two reports on 3 May sum to a score of 30 + 20 = 50 and a distance of 3500 m. The
		// February report sits in another month, so it must not appear in the day view.
		insertReport(gmt(2014, Calendar.MAY, 3, 8), 30, 1000, 1800000);
		insertReport(gmt(2014, Calendar.MAY, 3, 18), 20, 2500, 1200000);
		insertReport(gmt(2014, Calendar.FEBRUARY, 10, 10), 40, 4000, 3600000);
		ContentValues recommendation = new ContentValues();
		recommendation.put("date_start", gmt(2014, Calendar.MAY, 3, 0));
		recommendation.put("score", 100);
		cr.insert(Recommendation.CONTENT_URI, recommendation);

		ChartsActivity activity = openChartsTab();
		// The month's first day, column 0, shows whole from the left edge.
		View chart = ((ViewGroup) activity.findViewById(R.id.chartView)).getChildAt(0);
		assertEquals(-0.5, ReflectionHelpers.<XYMultipleSeriesRenderer>getField(chart, "renderer").getXAxisMin(0), 0);
		// Plan fulfilment by day: the 3rd of May against its plan
		tapColumn(activity, 2);
		assertEquals("May 3, 2014", text(activity, R.id.dateLabel));
		// A tap on the shown period keeps it selected.
		View day = activity.findViewById(R.id.dayToggle);
		day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		day.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
		assertTrue(((ToggleButton) day).isChecked());
		// Done is the day's summed score of 50, the plan row gives 100, and the percentage is 50 /
		// 100 = 50.
		assertEquals("50", text(activity, R.id.doneValue));
		assertEquals("100", text(activity, R.id.recommendedValue));
		assertEquals("50", text(activity, R.id.percentsText));

		// Distance by month: February
		((Spinner) activity.findViewById(R.id.chartTypes)).setSelection(1);
		idle();
		activity.findViewById(R.id.monthToggle).performClick();
		idle();
		// In the month view, column 0 is January, so column 1 is February, which holds only the
		// 4000 m report.
		tapColumn(activity, 1);
		assertEquals("February 2014", text(activity, R.id.dateLabel));
		assertEquals("4.00", text(activity, R.id.distanceValue));
		assertEquals("km", text(activity, R.id.distanceUnit));
		// The distance chart shows the distance panel and hides the plan fulfilment panel.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.distanceStatsContainer).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.fulfilmentStatsContainer).getVisibility());
	}

	@Test
	public void speedChartDrawsTheReportsSpeedAndAltitude() {
		ActivityReport report = new ActivityReport(context);
		// Five trace points one minute apart, each at 2.5 m/s, climb 10 m per point from 200 m.
		report.setDateStart(gmt(2014, Calendar.MARCH, 2, 10));
		for (int i = 0; i < 5; i++) {
			ActivityLocation location = new ActivityLocation("gps");
			location.setLatitude(50 + i * 0.001);
			location.setLongitude(14.4);
			location.setAltitude(200 + 10 * i);
			location.setSpeed(2.5f);
			location.setTime(report.getDateStart() + i * 60000L);
			report.addLocationToTrace(location);
		}
		report.saveObjectWithSiblings(cr);

		// A second report, dated later, makes the list hold two rows. Newest first, row 1 is the
		// March report with the trace.
		insertReport(gmt(2014, Calendar.APRIL, 2, 10), 30, 1000, 1800000);

		// The debug list of this year's reports, newest first, opens the chart of the tapped row's report
		ActivitiesSpeedChartActivity list = Robolectric.buildActivity(ActivitiesSpeedChartActivity.class).setup().get();
		shadowOf((ListView) list.findViewById(R.id.listView1)).performItemClick(1);
		// The intent the list row started is replayed by hand to build the speed chart screen.
		Intent intent = shadowOf(list).getNextStartedActivity();
		SpeedChartActivity activity = Robolectric.buildActivity(SpeedChartActivity.class, intent).setup().get();

		XYMultipleSeriesDataset dataset = dataset(((ViewGroup) activity.findViewById(R.id.chartContainer)).getChildAt(0));
		// The average bars, the speed line in two colours, the altitude line in two colours
		XYSeries speed = dataset.getSeriesAt(1);
		XYSeries altitude = dataset.getSeriesAt(4);
		// Speed is plotted on y scale 0 and altitude on scale 1, so the two lines use separate
		// axes.
		assertEquals(0, speed.getScaleNumber());
		assertEquals(9.0, speed.getY(4), 1e-4); // 2.5 m/s in km/h
		assertEquals(1, altitude.getScaleNumber());
		// The fifth point's altitude is 200 + 10 * 4 = 240.
		assertEquals(240, altitude.getY(4), 1e-9);
		// The same trace point has the same x on both lines.
		assertEquals(speed.getX(4), altitude.getX(4), 0);
	}

	@Test
	public void comparisonChartGrowsItsFirstLineAndTimeChartScreenShowsTheYears() {
		ComparisonActivity comparison = Robolectric.buildActivity(ComparisonActivity.class).setup().get();
		XYMultipleSeriesDataset dataset = dataset(((ViewGroup) comparison.findViewById(R.id.chartContainer)).getChildAt(0));
		// The comparison chart starts with four series, and series 2 reaches x = 5.
		assertEquals(4, dataset.getSeriesCount());
		assertEquals(5.0, dataset.getSeriesAt(2).getMaxX(), 1e-9);

		// One press of the add-point button adds a single point to series 1, taking it from 100 to
		// 101 items with the new one at (1.5, 19). Series 3 stays at 100.
		comparison.findViewById(R.id.addPoint_btn).performClick();
		XYSeries first = dataset.getSeriesAt(1);
		assertEquals(101, first.getItemCount());
		assertEquals(1.5, first.getX(100), 1e-9);
		assertEquals(19, first.getY(100), 0);
		assertEquals(100, dataset.getSeriesAt(3).getItemCount());

		// The time chart screen shows 2011's score against its plan.
		insertReport(gmt(2011, Calendar.MARCH, 2, 10), 30, 1000, 1800000);
		ContentValues recommendation = new ContentValues();
		recommendation.put("date_start", gmt(2011, Calendar.MARCH, 2, 0));
		recommendation.put("score", 60);
		cr.insert(Recommendation.CONTENT_URI, recommendation);
		TimeChartActivity timeChart = Robolectric.buildActivity(TimeChartActivity.class).setup().get();
		idle();
		View fragmentView = timeChart.getSupportFragmentManager().findFragmentByTag("timechartFragment").getView();
		ViewGroup chartView = (ViewGroup) fragmentView.findViewById(R.id.chartView);
		// The fragment's chart container holds exactly one chart view.
		assertEquals(1, chartView.getChildCount());
		// 2011's column, its score below a third of its plan
		assertEquals(30, dataset(chartView.getChildAt(0)).getSeriesByTag("VALUES").get(0).getY(0), 0);
	}

	private static XYMultipleSeriesDataset dataset(View chart) {
		// Reads the chart view's private "dataset" field by reflection, so the name must match
		// that field in the chart class.
		return ReflectionHelpers.getField(chart, "dataset");
	}

	@Test
	public void periodsBeginAtGmtMidnightAndYearsAtTheFirstScore() {
		// One millisecond before GMT midnight on 1 May still belongs to April. The report at
		// midnight itself belongs to 1 May.
		insertReport(gmt(2014, Calendar.MAY, 1, 0) - 1, 10, 0, 1000);
		insertReport(gmt(2014, Calendar.MAY, 1, 0), 10, 0, 2000);
		// 23:00 GMT on 31 December 2012 is the earliest report, so the year list starts at 2012.
		insertReport(gmt(2012, Calendar.DECEMBER, 31, 23), 10, 0, 4000);
		DurationDataProvider provider = new DurationDataProvider(cr);
		Date may = new Date(gmt(2014, Calendar.MAY, 20, 0));

		ITimeChartValue[] days = provider.getDayData(may);
		// May has 31 days, and day 0 holds only the midnight report's 2000.
		assertEquals(31, days.length);
		assertEquals(2000, days[0].getYvalue(), 0);
		// Each day's value is dated at noon GMT of that day.
		assertEquals(gmt(2014, Calendar.MAY, 1, 12), days[0].getDate().getTime());
		ITimeChartValue[] months = provider.getMonthData(may);
		// Month entries are indexed from January, so 3 is April with 1000 and 4 is May with 2000.
		assertEquals(1000, months[3].getYvalue(), 0);
		assertEquals(2000, months[4].getYvalue(), 0);
		ITimeChartValue[] years = provider.getYearData(may);
		// The years run from 2012 to 2014: three entries, with an empty 2013 at 0 and 2014 summing
		// 1000 + 2000 = 3000.
		assertEquals(3, years.length);
		assertEquals(4000, years[0].getYvalue(), 0);
		assertEquals(0, years[1].getYvalue(), 0);
		assertEquals(3000, years[2].getYvalue(), 0);
		assertEquals(gmt(2012, Calendar.JANUARY, 1, 12), years[0].getDate().getTime());
	}

	@Test
	public void barsAndPlanShareTheirPeriodsWestOfGreenwich() {
		TimeZone zone = TimeZone.getDefault();
		// New York's zone makes the pinned instant fall on the previous local day.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// Still the 31st of May here; the plan's month has as many days as the bars'
			TimeHelper.setTimeSource(new TimeSource() {
				public long currentTimeMillis() {
					return gmt(2014, Calendar.JUNE, 1, 3);
				}
			});
			ChartsActivity activity = openChartsTab();
			// The plan line has one point per day of the bars' month: 31, not June's 30.
			assertEquals(31, chartDataset(activity).getSeriesByTag("RECOMMENDATION").get(0).getItemCount());
		} finally {
			// Restoring the default zone keeps later tests in the zone they started with.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void onlyPlanFulfilmentHasAPlanLineAndAPercentage() {
		// The duration of 3000000 ms is 50 minutes, shown as "0:50:00" once the 3 May column is
		// tapped.
		insertReport(gmt(2014, Calendar.MAY, 3, 8), 30, 1000, 3000000);
		ChartsActivity activity = openChartsTab();
		// The plan fulfilment chart carries two series tagged RECOMMENDATION.
		assertEquals(2, chartDataset(activity).getSeriesByTag("RECOMMENDATION").size());

		((Spinner) activity.findViewById(R.id.chartTypes)).setSelection(2);
		idle();
		assertEquals(0, chartDataset(activity).getSeriesByTag("RECOMMENDATION").size());
		tapColumn(activity, 2);
		assertEquals("0:50:00", text(activity, R.id.durationValue));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.durationStatsContainer).getVisibility());
		// Without a plan, the percentage text is hidden but still keeps its space (INVISIBLE, not
		// GONE).
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.percentsText).getVisibility());
	}

	private static XYMultipleSeriesDataset chartDataset(ChartsActivity activity) {
		return dataset(((ViewGroup) activity.findViewById(R.id.chartView)).getChildAt(0));
	}

	@Test
	public void aNewReportRedrawsTheShownChart() {
		// The tab is opened before the report exists, so the value can only come from a reload
		// after the insert.
		ChartsActivity activity = openChartsTab();
		insertReport(gmt(2014, Calendar.MAY, 4, 8), 25, 1000, 1000);
		idle();
		// Column 3 is 4 May, where the new report scores 25.
		tapColumn(activity, 3);
		assertEquals("25", text(activity, R.id.doneValue));
	}
}
