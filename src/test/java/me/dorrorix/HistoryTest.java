/*
 * Exercises the History tab end to end under Robolectric with native graphics. It covers listing
 * workouts by day and by week, adding one by hand, changing its type, merging, deleting, opening a
 * workout's details and editing its path on the full-screen map. The clock is pinned to NOW, and
 * AsyncTasks run their background part inline, so each result waits for idle() on the main looper.
 * gpsReport saves traced workouts through the content resolver. Screens are built with Robolectric
 * controllers: each started intent is read from the starting activity's shadow and used to build
 * the next screen, and results are passed back with receiveResult. tearDown clears the clock,
 * announces a null live location and closes both databases.
 */
package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.googlecode.android.widgets.DateSlider.SliderContainer;
import com.quaterel.chart.SpeedChart;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import me.dorrorix.components.listview.AmazingListView;
import me.dorrorix.tracking.Host;
import me.dorrorix.provider.DorrorixDatabase;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.trackingmanager.TrackingManagerRemoteObservable;
import me.dorrorix.util.ActivityLocationFlagsHelper;
import me.dorrorix.util.ActivityLocationFlagsHelper.LocationFlags;
import me.dorrorix.util.TimeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.achartengine.GraphicalView;

/**
 * The History tab's jobs, started as MainActivity starts the tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {
	/** Wednesday 2024-05-15 12:00 GMT. */
	private static final long NOW = 1715774400000L;
	/**
	 * Offsets from NOW in milliseconds. For example, NOW - 2 * HOUR is 10:00 on the same day,
	 * which is how the rows show it.
	 */
	private static final long DAY = 86400000L;
	private static final long HOUR = 3600000L;

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = context.getContentResolver();

	@Before
	public void setUp() {
		TimeHelper.setTimeSource(() -> NOW);
		// The app's AsyncTasks run their background part at once; their results still come
		// through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		TimeHelper.setTimeSource(null);
		// Announcing a null location undoes the live workout set in
		// mergeNeedsTwoTrackedWorkoutsAndTheLiveOneIsKept, so later tests do not start with a
		// workout still being recorded.
		new TrackingManagerRemoteObservable().notifyNewLocation(null);
		DorrorixDatabase.getInstance(context).close();
		ActivityDatabase.getInstance(context).close();
	}

	/** A GPS workout of the given number of one-minute steps northwards, saved as tracking saves it. */
	private ActivityReport gpsReport(int type, long start, int points) {
		// Each point is one minute after the last, 0.001 degrees further north and 5 m higher, all
		// at 1.8 m/s. Five points make four steps of about 111 m, which the rows show as 445 m.
		ActivityReport report = new ActivityReport(context);
		report.setActivityType(type);
		report.setDateStart(start);
		for (int i = 0; i < points; i++) {
			ActivityLocation location = new ActivityLocation("gps");
			location.setLatitude(50 + i * 0.001);
			location.setLongitude(14.4);
			location.setAltitude(200 + 5 * i);
			location.setSpeed(1.8f);
			location.setTime(start + i * 60000L);
			report.addLocationToTrace(location);
		}
		// The end is the last point's time, so five points give a 4-minute workout, shown as
		// 00:04:00 and 10:00 - 10:04.
		report.setDateEnd(start + (points - 1) * 60000L);
		report.saveObjectWithSiblings(cr);
		return report;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<HistoryActivity> openHistory() {
		// setup() runs create, start and resume, and the following idle() delivers the list's
		// first load.
		ActivityController<HistoryActivity> controller = Robolectric
				.buildActivity(HistoryActivity.class, new Intent(context, HistoryActivity.class)).setup();
		idle();
		return controller;
	}


	/** The first view of the tree that matches. */
	private static View find(View view, Predicate<View> match) {
		// Searches depth-first, testing a view before its children, and returns null when nothing
		// in the tree matches.
		if (match.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}


	@Test
	public void rowsShowDistancesInTheUnitsChosenInTheSettings() {
		// With imperial units, the same 445 m walk shows as 1460 ft, since 445 × 3.281 ≈ 1460.
		android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString("measurement_units", "imperial").commit();
		ActivityReport walk = gpsReport(1, NOW - 2 * HOUR, 5);

		AmazingListView list = (AmazingListView) openHistory().get().findViewById(R.id.activityListView);
		// Row 0 is the add row. Row 1 starts with its day's section label, which is stripped so
		// only the workout's own fields are compared.
		assertEquals("Walking|10:00|1460 ft|" + walk.getScore() + " pts|", Host.rows(list).get(1).replaceFirst("^Wed, 15 May\\|", ""));
	}

	@Test
	public void browseWorkoutsByDayAndLoadTheWeekBefore() {
		// Today's walk at 10:00, today's run at 08:00, yesterday's ride at 09:00 and a walk ten
		// days back at 12:00 on 5 May: the last falls outside the first page.
		ActivityReport walk = gpsReport(1, NOW - 2 * HOUR, 5);
		ActivityReport run = gpsReport(2, NOW - 4 * HOUR, 5);
		ActivityReport ride = gpsReport(7, NOW - DAY - 3 * HOUR, 5);
		ActivityReport old = gpsReport(1, NOW - 10 * DAY, 5);

		HistoryActivity history = openHistory().get();
		AmazingListView list = (AmazingListView) history.findViewById(R.id.activityListView);
		// The first page is this week: today's section with its date, then yesterday's.
		assertEquals("[Add activity|, Wed, 15 May|Walking|10:00|445 m|" + walk.getScore() + " pts|, Running|08:00|445 m|"
				+ run.getScore() + " pts|, Tue, 14 May|Cycling|09:00|445 m|" + ride.getScore() + " pts|, More|]", Host.rows(list).toString());

		// Scrolled to today's second workout, the day's header stays pinned on top.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
		// The list is laid out 720 by 150 px so that scrolling and drawing work on real row
		// heights.
		list.layout(0, 0, 720, 150);
		// Scrolling past the first two rows plus 10 px makes row 2, today's run, the first
		// visible.
		list.scrollListBy(list.getChildAt(0).getHeight() + list.getChildAt(1).getHeight() + 10);
		assertEquals(2, list.getFirstVisiblePosition());
		Bitmap screen = Bitmap.createBitmap(720, 150, Bitmap.Config.ARGB_8888);
		list.draw(new Canvas(screen));
		// The top-left pixel, drawn after the scroll, has to be the pinned day header's colour
		// rather than a row's.
		assertEquals(Color.rgb(0xD0, 0xE4, 0xF0), screen.getPixel(2, 2));

		// More loads the week before; once a week is empty, all that is older, and More goes.
		View footer = (View) history.findViewById(R.id.footer_text).getParent();
		// The footer's parent is the clickable More row.
		footer.performClick();
		idle();
		assertEquals("Sun, 5 May|Walking|12:00|445 m|" + old.getScore() + " pts|", Host.rows(list).get(4));
		assertEquals("More|", Host.rows(list).get(5));
		footer.performClick();
		idle();
		// The second More finds an empty week, loads everything older, which is nothing here, and
		// the footer is hidden.
		assertEquals(6, list.getCount());
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void addAReportByHand() {
		ActivityController<HistoryActivity> controller = openHistory();
		HistoryActivity history = controller.get();
		AmazingListView list = (AmazingListView) history.findViewById(R.id.activityListView);
		((View) history.findViewById(R.id.headerText).getParent()).performClick();
		ShadowActivity.IntentForResult add = shadowOf(history).getNextStartedActivityForResult();
		// History is paused and stopped, as Android does while the add screen covers it.
		controller.pause().stop();

		AddReportActivity addReport = Robolectric.buildActivity(AddReportActivity.class, add.intent).setup().get();
		idle();
		// An empty place of the preferred grid opens the list of the other sports.
		((GridView) addReport.findViewById(R.id.gridActivities)).performItemClick(null, 6, 6);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.activityTypes_listview)).performItemClick(null, 1, 1);
		// One hour, started yesterday at 10:00.
		((Spinner) addReport.findViewById(R.id.lengthSpinner)).setSelection(5);
		idle();
		// Without a chosen start, the hour ends now.
		assertEquals(TimeHelper.formatTimeSpanToFriendlyDateTime(NOW - HOUR, context),
				((Button) addReport.findViewById(R.id.setDateTimeButton)).getText().toString());
		addReport.findViewById(R.id.setDateTimeButton).performClick();
		Dialog slider = ShadowDialog.getLatestDialog();
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(NOW - DAY - 2 * HOUR);
		View sliderView = slider.getWindow().getDecorView();
		SliderContainer wheels = (SliderContainer) find(sliderView, v -> v instanceof SliderContainer);
		// The start is set to NOW - DAY - 2 * HOUR, which is 10:00 on 14 May, and the date wheel
		// then reads "May 14, 2024".
		wheels.setTime(start);
		assertEquals("May 14, 2024", ((TextView) find(wheels.getChildAt(0), v -> v instanceof EditText)).getText().toString());
		find(sliderView, v -> v instanceof Button && "OK".contentEquals(((Button) v).getText())).performClick();
		addReport.findViewById(R.id.saveButton).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(addReport).getResultCode());

		// Android hands the result back before History shows again.
		Intent result = shadowOf(addReport).getResultIntent();
		// The result is delivered while History is still stopped, before restart, as Android
		// orders it.
		shadowOf(history).receiveResult(add.intent, Activity.RESULT_OK, result);
		// The new row flashes and fades into the row's background.
		Host.rows(list);
		// The new row's background is a TransitionDrawable, which is the flash that fades.
		assertTrue(list.getChildAt(1).findViewById(R.id.report_item_container).getBackground() instanceof TransitionDrawable);
		controller.restart().start().resume();
		idle();
		ActivityReport saved = new ActivityReport();
		saved.loadObject(cr, result.getIntExtra("URI", 0));
		assertEquals(5, saved.getActivityType());
		assertEquals(NOW - DAY - 2 * HOUR, saved.getDateStart());
		assertEquals(HOUR, saved.getDuration());
		// After resume, the list shows only the new workout, under 14 May.
		assertEquals("[Add activity|, Tue, 14 May|Skating|10:00|1 hr|" + saved.getScore() + " pts|, ]", Host.rows(list).toString());

		// Changed to swimming, it keeps its hour and is scored for swimming (6 METs a minute),
		// in History and in that day's summary on Home.
		contextMenu(list, 1, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.activityTypes_listview)).performItemClick(null, 2, 2);
		// Entry 2 of the sports dialog is swimming. One hour at 6 points a minute gives 60 × 6 =
		// 360 points.
		idle();
		assertEquals("Tue, 14 May|Swimming|10:00|1 hr|360 pts|", Host.rows(list).get(1));
		// Home's current day becomes 14 May, so its summary covers the changed workout.
		TimeHelper.setTimeSource(() -> NOW - DAY);
		android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("splash_screen", false).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		assertEquals("1:00:00", ((TextView) home.findViewById(R.id.timeActive)).getText().toString());
		assertEquals("360", ((TextView) home.findViewById(R.id.score)).getText().toString());
	}

	@Test
	public void aSportPickedFromTheOtherSportsSpinnerIsSaved() {
		AddReportActivity addReport = Robolectric.buildActivity(AddReportActivity.class).setup().get();
		idle();
		// Its third entry: swimming, the grid's first place staying walking.
		((Spinner) addReport.findViewById(R.id.activitySpinner)).setSelection(2);
		idle();
		addReport.findViewById(R.id.saveButton).performClick();
		idle();
		ActivityReport saved = new ActivityReport();
		saved.loadObject(cr, shadowOf(addReport).getResultIntent().getIntExtra("URI", 0));
		// The saved type comes from the spinner's entry, not from the grid's first place.
		assertEquals(6, saved.getActivityType());
	}

	@Test
	public void aChangedWorkoutCountsItsVehicleDistanceOnce() {
		ActivityReport ride = new ActivityReport(context);
		ride.setActivityType(1);
		ride.setDateStart(NOW - 2 * HOUR);
		for (int i = 0; i < 3; i++) {
			ActivityLocation location = new ActivityLocation("gps");
			location.setLatitude(50 + i * 0.001);
			location.setLongitude(14.4);
			location.setTime(NOW - 2 * HOUR + i * 60000L);
			// Only the third point carries the IN_VEHICLE flag.
			if (i == 2) location.setFlag(LocationFlags.IN_VEHICLE);
			ride.addLocationToTrace(location);
		}
		ride.saveObjectWithSiblings(cr);
		float vehicle = ride.getDistanceUnfiltered();
		assertEquals(111, vehicle, 1);
		// Re-applying the same type recomputes the distances. The unfiltered distance must stay
		// within 0.01 of its earlier value, so the vehicle part is not added twice.
		ride.changeActivityType(1, context);
		assertEquals(vehicle, ride.getDistanceUnfiltered(), 0.01);
	}

	@Test
	public void withNothingThisWeekAllOlderWorkoutsLoadAtOnce() {
		// Both workouts are older than this week, so the first page already loads all of them and
		// nothing is left for More.
		gpsReport(1, NOW - 20 * DAY, 5);
		gpsReport(2, NOW - 30 * DAY, 5);
		HistoryActivity history = openHistory().get();
		AmazingListView list = (AmazingListView) history.findViewById(R.id.activityListView);
		assertEquals(4, list.getCount());
		assertEquals(View.GONE, ((View) history.findViewById(R.id.footer_text).getParent()).getVisibility());
		// The progress row is also hidden once that load is done.
		assertEquals(View.GONE, history.findViewById(R.id.progress_layout).getVisibility());
	}

	/** Long-presses the list row and picks the context menu item, as the user does. */
	private static void contextMenu(ListView list, int row, int item) {
		Host.rows(list);
		// Opens the row's context menu. As the tests use it, item 0 changes the sport, item 1
		// merges the row into the one before it, and item 2 asks to delete it.
		list.showContextMenuForChild(list.getChildAt(row));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		idle();
	}

	private boolean stored(ActivityReport report) {
		ActivityReport loaded = new ActivityReport();
		loaded.loadObject(cr, report.getActivityId());
		// A load that finds no row leaves the id at 0, so a nonzero id means the report is still
		// stored.
		return loaded.getActivityId() != 0;
	}

	@Test
	public void changeMergeAndDeleteReports() {
		// Newest first, the rows are: 1 for third at 10:00, 2 for second at 09:00 and 3 for first
		// at 08:00.
		ActivityReport first = gpsReport(1, NOW - 4 * HOUR, 5);
		ActivityReport second = gpsReport(1, NOW - 3 * HOUR, 5);
		ActivityReport third = gpsReport(2, NOW - 2 * HOUR, 5);
		HistoryActivity history = openHistory().get();
		AmazingListView list = (AmazingListView) history.findViewById(R.id.activityListView);

		contextMenu(list, 1, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.activityTypes_listview)).performItemClick(null, 6, 6);
		idle();
		ActivityReport changed = new ActivityReport();
		changed.loadObject(cr, third.getActivityId());
		assertEquals(7, changed.getActivityType());
		assertEquals("Wed, 15 May|Cycling|10:00|445 m|" + changed.getScore() + " pts|", Host.rows(list).get(1));

		// The middle workout is merged into the one before it, which now holds both traces.
		contextMenu(list, 2, 1);
		assertFalse(stored(second));
		ActivityReport merged = new ActivityReport();
		merged.loadObjectWithSiblings(cr, first.getActivityId());
		// Merging adds second's five points to first's five, making 10, and first's distance grows
		// to 1.3 km.
		assertEquals(10, merged.getLocations().size());
		assertEquals("Walking|08:00|1.3 km|" + merged.getScore() + " pts|", Host.rows(list).get(2));

		contextMenu(list, 1, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(stored(third));
		assertEquals("[Add activity|, Wed, 15 May|Walking|08:00|1.3 km|" + merged.getScore() + " pts|, More|]",
				Host.rows(list).toString());
	}

	@Test
	public void mergeNeedsTwoTrackedWorkoutsAndTheLiveOneIsKept() {
		// The manual report, with no trace, sits at row 2 between the live workout at row 1 and
		// the tracked one at row 3.
		gpsReport(1, NOW - 4 * HOUR, 5);
		ActivityReport manual = new ActivityReport(context);
		manual.setAddedManually(true);
		manual.setDateStart(NOW - 3 * HOUR);
		manual.setDuration(HOUR);
		manual.saveObject(cr);
		ActivityReport live = gpsReport(2, NOW - HOUR, 5);
		HistoryActivity history = openHistory().get();
		AmazingListView list = (AmazingListView) history.findViewById(R.id.activityListView);

		contextMenu(list, 2, 1);
		// Merging the manual report with its neighbour is refused with the not_merged message, and
		// the report stays stored.
		assertEquals(context.getString(R.string.not_merged), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(stored(manual));

		// The workout being recorded is refused for every change.
		new TrackingManagerRemoteObservable().notifyNewLocation(live);
		contextMenu(list, 1, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(context.getString(R.string.dialog_current_activity_cant_be_modified),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(stored(live));
		// All five rows are still there.
		assertEquals(5, Host.rows(list).size());
	}

	/** Opens the workout of the list row as a tap does. */
	private ActivityController<ActivityInactiveWrapper> openDetails(HistoryActivity history, int row) {
		AmazingListView list = (AmazingListView) history.findViewById(R.id.activityListView);
		Host.rows(list);
		// Clicks the row with its real view and id, as a tap does. The details intent is read from
		// History's shadow and used to build the details screen.
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		Intent details = shadowOf(history).getNextStartedActivityForResult().intent;
		ActivityController<ActivityInactiveWrapper> controller = Robolectric.buildActivity(ActivityInactiveWrapper.class, details).setup();
		idle();
		return controller;
	}

	/** The colour a little above the given place, where a marker's body is, with the map panned there. */
	private static int colourAbove(MapView map, ActivityLocation location) {
		// GeoPoint takes microdegrees, so the degrees are multiplied by 1E6.
		GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		map.getController().animateTo(point);
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		Point p = map.getProjection().toPixels(point, null);
		// Samples 10 px above the point's pixel, where the marker is drawn, not the route line.
		return bitmap.getPixel(p.x, p.y - 10);
	}

	@Test
	public void workoutDetailsShowFiguresRouteAndChart() throws Exception {
		ActivityReport walk = gpsReport(1, NOW - 2 * HOUR, 5);
		ActivityController<ActivityInactiveWrapper> controller = openDetails(openHistory().get(), 1);
		// Turning the screen builds the page anew.
		controller.recreate();
		idle();
		ActivityInactiveWrapper details = controller.get();
		String page = Host.texts((View) details.findViewById(R.id.activityTypeView).getParent());
		// The times and the 445 m come from the five one-minute points gpsReport saves.
		assertTrue(page, page.startsWith("Full screen|Walking|5/15/24|(10:00 - 10:04)|Duration|00:04:00|Distance|445|m|"));
		MapView map = (MapView) details.findViewById(R.id.mapView);
		assertEquals(3, map.getOverlays().size());
		// The first and last points carry markers of different colours.
		assertEquals(Color.rgb(0x2E, 0xA0, 0x43), colourAbove(map, walk.getLocations().get(0)));
		assertEquals(Color.rgb(0xD0, 0x31, 0x2D), colourAbove(map, walk.getLocations().get(4)));
		// A workout tracked meanwhile leaves this page on this workout's route. Android tells every
		// resolver of the new GPS logs; Robolectric only the provider's, so the page's is told here.
		gpsReport(2, NOW - HOUR, 2);
		details.getBaseContext().getContentResolver().notifyChange(ActivityContract.GpsLogs.CONTENT_URI, null);
		idle();
		// The overlay count and the start marker are unchanged after the notify, so the page still
		// draws this workout's route.
		assertEquals(3, map.getOverlays().size());
		assertEquals(Color.rgb(0x2E, 0xA0, 0x43), colourAbove(map, walk.getLocations().get(0)));

		// Page two: speed and altitude over the distance, each line on its toggle.
		((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(1);
		idle();
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and position,
		// so this is the second page's fragment.
		Fragment chartPage = details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		// The chart is held in a private field and is read by reflection.
		Field field = ActivityInactiveSecondFragment.class.getDeclaredField("speedChart");
		field.setAccessible(true);
		SpeedChart chart = (SpeedChart) field.get(chartPage);
		ViewGroup container = (ViewGroup) chartPage.getView().findViewById(R.id.chartContainer);
		assertTrue(container.getChildAt(0) instanceof GraphicalView);
		assertEquals(View.GONE, chartPage.getView().findViewById(R.id.loadingOverlay).getVisibility());
		((CheckBox) chartPage.getView().findViewById(R.id.speedCheckBox)).setChecked(false);
		// Unchecking speed drops every SPEED series while the ALTITUDE series remain, and checking
		// it again brings speed back.
		assertEquals(0, chart.getDataset().getSeriesByTag("SPEED").size());
		assertTrue(chart.getDataset().getSeriesByTag("ALTITUDE").size() > 0);
		((CheckBox) chartPage.getView().findViewById(R.id.speedCheckBox)).setChecked(true);
		assertTrue(chart.getDataset().getSeriesByTag("SPEED").size() > 0);
	}

	private static void touch(View view, int action, Point p) {
		// Events carry the current uptime so that gesture timing, such as a long press, sees real
		// times.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0));
	}

	private static Point at(MapView map, ActivityLocation location) {
		// Maps a location to the map's pixels through the current projection, so it must be called
		// after any pan.
		return map.getProjection().toPixels(new GeoPoint(location.getLatitudeE6(), location.getLongitudeE6()), null);
	}

	/**
	 * A down and an up at the same pixel make a tap on the point.
	 */
	private static void tap(MapView map, ActivityLocation location) {
		touch(map, MotionEvent.ACTION_DOWN, at(map, location));
		touch(map, MotionEvent.ACTION_UP, at(map, location));
	}

	@Test
	public void editThePathOnTheFullScreenMap() {
		ActivityReport walk = gpsReport(1, NOW - 2 * HOUR, 5);
		ActivityController<ActivityInactiveWrapper> controller = openDetails(openHistory().get(), 1);
		ActivityInactiveWrapper details = controller.get();
		details.findViewById(R.id.mapFullScreenBtn).performClick();
		ShadowActivity.IntentForResult full = shadowOf(details).getNextStartedActivityForResult();
		// Details is paused and stopped while the full-screen map covers it.
		controller.pause().stop();
		MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, full.intent).setup().get();
		MapView map = (MapView) maps.findViewById(R.id.mapView);
		maps.findViewById(R.id.editPathBtn).performClick();
		idle();
		List<ActivityLocation> points = walk.getLocations();

		// A long press picks up the third point, and it is dragged 60 pixels east.
		Point third = at(map, points.get(2));
		touch(map, MotionEvent.ACTION_DOWN, third);
		// Keeping the finger down for a second lets the long-press timeout fire, which picks up
		// the point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		// Moves the point 60 px east, so its stored longitude ends above 14.4.
		third.offset(60, 0);
		touch(map, MotionEvent.ACTION_MOVE, third);
		touch(map, MotionEvent.ACTION_UP, third);
		// The second point is deleted, the first marked as in a vehicle.
		tap(map, points.get(1));
		maps.findViewById(R.id.delete_button).performClick();
		tap(map, points.get(0));
		Button car = (Button) maps.findViewById(R.id.car_button);
		assertEquals("Mark as vehicle", car.getText().toString());
		car.performClick();
		// Marking the fourth is undone with Back.
		tap(map, points.get(3));
		car.performClick();
		// Back undoes only the last marking, the fourth point's.
		maps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Save is tapped on its right half, where the raised Edit path button lies under the bar.
		View save = maps.findViewById(R.id.saveButton);
		int[] corner = new int[2];
		save.getLocationInWindow(corner);
		// Save is tapped at 7/8 of its width, through the window's root view, so the touch must
		// reach Save across the overlapping Edit path button.
		Point onSave = new Point(corner[0] + save.getWidth() * 7 / 8, corner[1] + save.getHeight() / 2);
		touch(maps.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, onSave);
		touch(maps.getWindow().getDecorView(), MotionEvent.ACTION_UP, onSave);
		idle();
		maps.findViewById(R.id.mapMinimizeBtn).performClick();

		ActivityReport saved = new ActivityReport();
		saved.loadObjectWithSiblings(cr, walk.getActivityId());
		List<ActivityLocation> stored = saved.getLocations();
		// Of five points, one is deleted, leaving four. The dragged third point is now at index 1,
		// and the fourth is at index 2.
		assertEquals(4, stored.size());
		assertTrue(ActivityLocationFlagsHelper.isSetFlag(LocationFlags.IN_VEHICLE, stored.get(0)));
		// Only the dragged point takes new values from its neighbours.
		assertEquals(200, stored.get(0).getAltitude(), 0);
		assertTrue(stored.get(1).getLongitude() > 14.4);
		// The fourth point's vehicle flag is gone because Back undid it.
		assertFalse(ActivityLocationFlagsHelper.isSetFlag(LocationFlags.IN_VEHICLE, stored.get(2)));
		assertTrue(saved.getDistance() != walk.getDistance());

		// The details page reloads the changed workout and hands it on to History.
		shadowOf(details).receiveResult(full.intent, Activity.RESULT_OK, shadowOf(maps).getResultIntent());
		controller.restart().start().resume();
		idle();
		Bundle report = shadowOf(details).getResultIntent().getBundleExtra("report");
		// The bundle History receives carries the saved, edited distance.
		assertEquals(saved.getDistance(), report.getFloat("distance"), 0);
	}
}
