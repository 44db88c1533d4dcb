/*
 * Opens the tracking debug MainActivity through its intent action and drives it as a user would.
 * The first test works the annotation list: it groups stored Wi-Fi scans, labels a group through
 * its context menu, expands the group by tapping it, and checks what back does. The second test
 * works the dump list: time dialogs and the annotating toggle set a range, the send button queues
 * that range into dump_sync, and a context menu deletes it. open resolves and starts the screen.
 * list finds a fragment's ListView. setTime and contextMenu play the user's taps. column reads raw
 * SQL results as longs.
 */
package me.dorrorix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.util.TimeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The tracking debug screen, started by its action as DorrorixActivity and PreferencesActivity do. */
@RunWith(RobolectricTestRunner.class)
public class TrackingDebugScreenTest {
	/**
	 * One minute in milliseconds.
	 */
	private static final long MINUTE = 60000;
	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 60 * MINUTE;

	@Before
	public void newProcess() throws Exception {
		// Reset comes before the clock is set, because reset drops the time source.
		Host.reset();
		Host.startClockAt(12 * HOUR);
	}

	@After
	public void reset() throws Exception {
		Host.reset();
	}

	@Test
	public void labelsScanGroupsWithAStateAndBackLeavesTheMinutesFirst() {
		// Noon on DAY0, the base for the scan times below.
		long now = TimeHelper.currentTimeMillis();
		// Three scans of one access point a minute apart, and one scan of another access point 25
		// minutes ago. The test expects them to form two groups.
		Host.storeScan(now - 2 * MINUTE, "00:11", -60);
		Host.storeScan(now - 3 * MINUTE, "00:11", -65);
		Host.storeScan(now - 4 * MINUTE, "00:11", -70);
		Host.storeScan(now - 25 * MINUTE, "00:22", -80);
		MainActivity screen = open();
		ListView groups = list(screen, R.id.annotationFragment);
		assertEquals(2, Host.rows(groups).size());

		// The menu lists the states in the order of their codes.
		contextMenu(groups, 0, ActivityStates.WALKING_OUTDOORS);
		// Rows come newest first, so the first three values belong to the labelled group's scans
		// and the older scan keeps 0.
		assertEquals(Arrays.asList(4L, 4L, 4L, 0L), column("SELECT user_state FROM wifi_scan_action ORDER BY timestamp DESC"));
		// The labelled group's row now starts with the state's name.
		assertTrue(Host.rows(groups).get(0).startsWith("Walking outdoors|"));

		// Tapping the group lists its three scans in place of the groups.
		shadowOf(groups).performItemClick(0);
		assertEquals(3, Host.rows(groups).size());
		// The first back returns to the groups without finishing the screen; the second back
		// finishes it.
		screen.onBackPressed();
		assertEquals(2, Host.rows(groups).size());
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void timeDialogsAndTheToggleSetTheRangeThatSendingQueuesAndDeleteDrops() {
		MainActivity screen = open();
		ListView queued = list(screen, R.id.activityDumpFragment);
		TextView start = (TextView) screen.findViewById(R.id.trainingStart);
		TextView end = (TextView) screen.findViewById(R.id.trainingEnd);
		// Without a range, sending queues nothing.
		screen.findViewById(R.id.sendReadingsButton).performClick();
		// With no range set, the queued list stays empty.
		assertEquals(0, Host.rows(queued).size());

		setTime(start, 9, 30);
		setTime(end, 10, 15);
		// The clock's date is DAY0 and the zone is UTC, so the label shows 09:30 of DAY0.
		assertEquals(TimeHelper.getCurrentTimeMillisFormatted(Host.DAY0 + 9 * HOUR + 30 * MINUTE), start.getText().toString());
		((EditText) screen.findViewById(R.id.description)).setText("walk");
		// Sending queues one unsent row (sent 0) with the dialogs' range; column flattens it to
		// start, end, sent.
		screen.findViewById(R.id.sendReadingsButton).performClick();
		assertEquals(Arrays.asList(Host.DAY0 + 9 * HOUR + 30 * MINUTE, Host.DAY0 + 10 * HOUR + 15 * MINUTE, 0L),
				column("SELECT date_start, date_end, sent FROM dump_sync WHERE description = 'walk'"));
		// The queued row shows the description first, and the start label is cleared to "--".
		assertTrue(Host.rows(queued).get(0).startsWith("walk|"));
		assertEquals("--", start.getText().toString());

		// The toggle annotates scans from now until it is switched off.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(screen);
		// Switching the toggle on sets is_annotating and shows "Running" as the end.
		screen.findViewById(R.id.trainingTButton).performClick();
		assertTrue(preferences.getBoolean("is_annotating", false));
		assertEquals("Running", end.getText().toString());
		// Switching it off clears the flag and sets the end to the current time.
		screen.findViewById(R.id.trainingTButton).performClick();
		assertFalse(preferences.getBoolean("is_annotating", true));
		assertEquals(TimeHelper.getCurrentTimeMillisFormatted(TimeHelper.currentTimeMillis()), end.getText().toString());

		// Item 0 of the row's context menu deletes the queued row from both the list and the
		// table.
		contextMenu(queued, 0, 0);
		assertEquals(0, Host.rows(queued).size());
		assertEquals(Arrays.asList(), column("SELECT _id FROM dump_sync"));
	}

	private static MainActivity open() {
		// Resolving through the package manager checks that the manifest maps the action to
		// MainActivity.
		Intent debug = new Intent("me.dorrorix.tracking.DEBUG");
		String screen = Host.app().getPackageManager().resolveActivity(debug, 0).activityInfo.name;
		assertEquals(MainActivity.class.getName(), screen);
		// setup takes the activity through create, start and resume; idling then runs work it
		// posted to the main looper.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, debug).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ListView list(MainActivity screen, int fragment) {
		// Throws ClassCastException if the fragment with that id is not a support ListFragment.
		return ((ListFragment) screen.getSupportFragmentManager().findFragmentById(fragment)).getListView();
	}

	/** Taps the label, picks the time in the dialog it opens and confirms. */
	private static void setTime(TextView label, int hour, int minute) {
		label.performClick();
		// The latest dialog is the time picker that the label's click opened.
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		// The positive button confirms the time set by updateTime.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Long-presses the row and picks the context menu item, as the user does. */
	private static void contextMenu(ListView list, int row, int item) {
		// Lays the list out first; without a layout it has no child views for getChildAt to
		// return.
		Host.rows(list);
		list.showContextMenuForChild(list.getChildAt(row));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		// Idling lets the chosen item's posted work finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}



	private static List<Object> column(String sql) {
		// Uses the ActivityDatabase singleton that Host.reset clears between tests.
		Cursor cursor = ActivityDatabase.getInstance(Host.app()).getReadableDatabase().rawQuery(sql, null);
		List<Object> values = new ArrayList<Object>();
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every column is read as a long, so queries must select numeric columns; the rows
				// are flattened in order into one list.
				values.add(cursor.getLong(i));
			}
		}
		cursor.close();
		return values;
	}
}
