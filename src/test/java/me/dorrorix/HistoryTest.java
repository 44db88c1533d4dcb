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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.melvono.widgets.DateSlider.SliderContainer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.dorrorix.components.listview.AmazingListView;
import me.dorrorix.provider.DorrorixDatabase;
import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.trackingmanager.TrackingManagerRemoteObservable;
import me.dorrorix.util.TimeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The History tab's jobs, started as MainActivity starts the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/** Wednesday 2024-05-15 12:00 GMT. */
	private static final long NOW = 1715774400000L;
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
		new TrackingManagerRemoteObservable().notifyNewLocation(null);
		DorrorixDatabase.getInstance(context).close();
		ActivityDatabase.getInstance(context).close();
	}

	/** A GPS workout of the given number of one-minute steps northwards, saved as tracking saves it. */
	private ActivityReport gpsReport(int type, long start, int points) {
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
		report.setDateEnd(start + (points - 1) * 60000L);
		report.saveObjectWithSiblings(cr);
		return report;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<HistoryActivity> openHistory() {
		ActivityController<HistoryActivity> controller = Robolectric
				.buildActivity(HistoryActivity.class, new Intent(context, HistoryActivity.class)).setup();
		idle();
		return controller;
	}

	/** The texts of the list's visible rows, the add-report header first. */
	private static List<String> rows(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(texts(list.getChildAt(i)));
		}
		return rows;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Button button(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				text.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	@Test
	public void browseWorkoutsByDayAndLoadTheWeekBefore() {
		ActivityReport walk = gpsReport(1, NOW - 2 * HOUR, 5);
		ActivityReport run = gpsReport(2, NOW - 4 * HOUR, 5);
		ActivityReport ride = gpsReport(7, NOW - DAY - 3 * HOUR, 5);
		ActivityReport old = gpsReport(1, NOW - 10 * DAY, 5);

		HistoryActivity history = openHistory().get();
		AmazingListView list = (AmazingListView) history.findViewById(R.id.activityListView);
		// The first page is this week: today's section with its date, then yesterday's.
		assertEquals("[Add activity|, Wed, 15 May|Walking|10:00|445 m|" + walk.getScore() + " pts|, Running|08:00|445 m|"
				+ run.getScore() + " pts|, Tue, 14 May|Cycling|09:00|445 m|" + ride.getScore() + " pts|, More|]", rows(list).toString());

		// More loads the week before; once a week is empty, all that is older, and More goes.
		View footer = (View) history.findViewById(R.id.footer_text).getParent();
		footer.performClick();
		idle();
		assertEquals("Sun, 5 May|Walking|12:00|445 m|" + old.getScore() + " pts|", rows(list).get(4));
		assertEquals("More|", rows(list).get(5));
		footer.performClick();
		idle();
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
		controller.pause().stop();

		AddReportActivity addReport = Robolectric.buildActivity(AddReportActivity.class, add.intent).setup().get();
		idle();
		// An empty place of the preferred grid opens the list of the other sports.
		GridView grid = (GridView) addReport.findViewById(R.id.gridActivities);
		grid.performItemClick(null, 6, 6);
		ListView others = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.activityTypes_listview);
		others.performItemClick(null, 1, 1);
		Spinner length = (Spinner) addReport.findViewById(R.id.lengthSpinner);
		length.setSelection(5);
		idle();
		addReport.findViewById(R.id.setDateTimeButton).performClick();
		Dialog slider = ShadowDialog.getLatestDialog();
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(NOW - DAY - 2 * HOUR);
		find(slider.getWindow().getDecorView(), SliderContainer.class).setTime(start);
		button(slider.getWindow().getDecorView(), "OK").performClick();
		addReport.findViewById(R.id.saveButton).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(addReport).getResultCode());

		// Android hands the result back before History shows again.
		Intent result = shadowOf(addReport).getResultIntent();
		shadowOf(history).receiveResult(add.intent, Activity.RESULT_OK, result);
		controller.restart().start().resume();
		idle();
		ActivityReport saved = new ActivityReport();
		saved.loadObject(cr, result.getIntExtra("URI", 0));
		assertEquals(5, saved.getActivityType());
		assertEquals(NOW - DAY - 2 * HOUR, saved.getDateStart());
		assertEquals(HOUR, saved.getDuration());
		assertEquals("[Add activity|, Tue, 14 May|Skating|10:00|1 hr|" + saved.getScore() + " pts|, ]", rows(list).toString());
	}

	/** Long-presses the list row and picks the context menu item, as the user does. */
	private static void contextMenu(ListView list, int row, int item) {
		rows(list);
		list.showContextMenuForChild(list.getChildAt(row));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		idle();
	}

	private boolean stored(ActivityReport report) {
		ActivityReport loaded = new ActivityReport();
		loaded.loadObject(cr, report.getActivityId());
		return loaded.getActivityId() != 0;
	}

	@Test
	public void changeMergeAndDeleteReports() {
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
		assertEquals("Wed, 15 May|Cycling|10:00|445 m|" + changed.getScore() + " pts|", rows(list).get(1));

		// The middle workout is merged into the one before it, which now holds both traces.
		contextMenu(list, 2, 1);
		assertFalse(stored(second));
		ActivityReport merged = new ActivityReport();
		merged.loadObjectWithSiblings(cr, first.getActivityId());
		assertEquals(10, merged.getLocations().size());
		assertEquals("Walking|08:00|1.3 km|" + merged.getScore() + " pts|", rows(list).get(2));

		contextMenu(list, 1, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(stored(third));
		assertEquals("[Add activity|, Wed, 15 May|Walking|08:00|1.3 km|" + merged.getScore() + " pts|, More|]",
				rows(list).toString());
	}

	@Test
	public void mergeNeedsTwoTrackedWorkoutsAndTheLiveOneIsKept() {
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
		assertEquals(5, rows(list).size());
	}
}
