/*
 * Saves one workout on 2 January of the current year with a five-fix GPS trace, then inserts
 * energy-manager state rows and a Wi-Fi watcher row at set offsets from its start. It then opens
 * MailDumpActivity, clicks the only listed workout and checks the result. The send chooser must
 * carry exactly two files: the watcher rows and only the state rows near the workout. The @Before
 * step clears the ActivityDatabase singleton so no helper carries over from an earlier test.
 */
package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import me.dorrorix.provider.models.EnergyManagerDump;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The mail dump screen the dashboard opens: it lists this year's workouts and mails the dumps around one. */
@RunWith(RobolectricTestRunner.class)
public class MailDumpActivityTest {
	/**
	 * One hour in milliseconds, used for every dump offset around the workout start.
	 */
	private static final long HOUR = 3600000;

	@Before
	public void newProcess() {
		// Nulls the static instance so the database is not reused from a previous test's
		// application.
		ReflectionHelpers.setStaticField(ActivityDatabase.class, "_instance", null);
	}

	@Test
	public void choosingAWorkoutWritesTheDumpsAroundItAndOpensTheSendChooser() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Calendar start = Calendar.getInstance();
		// Zeroes every field first, so seconds and milliseconds are 0 and the list label reads
		// exactly 10:00:00.
		start.clear();
		// A date in the current year, so the workout is among the listed ones.
		start.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.JANUARY, 2, 10, 0);
		ActivityReport report = new ActivityReport(RuntimeEnvironment.getApplication());
		report.setDateStart(start.getTimeInMillis());
		for (int i = 0; i < 5; i++) {
			ActivityLocation location = new ActivityLocation("gps");
			location.setLatitude(50 + i * 0.001);
			location.setLongitude(14.4);
			// Fixes one minute apart: the five fixes span 0 to 4 minutes, which matches the end
			// set just below.
			location.setTime(report.getDateStart() + i * 60000L);
			report.addLocationToTrace(location);
		}
		report.setDateEnd(report.getDateStart() + 4 * 60000L);
		report.saveObjectWithSiblings(cr);
		long t = report.getDateStart();
		// Three hours before the start is expected in the file, while five hours before (next row)
		// is not, so the window opens between those two offsets.
		cr.insert(EnergyManagerDump.CONTENT_URI, EnergyManagerDump.buildValues("MONITORING", "before", t - 3 * HOUR, 1, 80));
		cr.insert(EnergyManagerDump.CONTENT_URI, EnergyManagerDump.buildValues("TRACKING", "long before", t - 5 * HOUR, 2, 90));
		// Two hours after the start is well past an hour after the end at start plus 4 minutes.
		cr.insert(EnergyManagerDump.CONTENT_URI, EnergyManagerDump.buildValues("MONITORING", "long after", t + 2 * HOUR, 1, 70));
		ContentValues watchers = new ContentValues();
		// Half an hour after the start, inside the window, so this row must be written.
		watchers.put("timestamp", t + HOUR / 2);
		// The context value 7 is later looked for quoted in the watcher file.
		watchers.put(ActivityContract.WifiWatchersDump.CONTEXT, 7);
		cr.insert(ActivityContract.WifiWatchersDump.CONTENT_URI, watchers);

		MailDumpActivity screen = Robolectric.buildActivity(MailDumpActivity.class).setup().get();
		ListView workouts = (ListView) screen.findViewById(R.id.activityListView);
		// Only the one saved workout is listed.
		assertEquals(1, workouts.getAdapter().getCount());
		assertTrue(workouts.getAdapter().getItem(0).toString().startsWith("02. Jan 10:00:00 dist.: "));
		// The click writes the dump files and starts the chooser.
		shadowOf(workouts).performItemClick(0);

		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		List<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Files are in a fixed order: watcher rows first, state rows second, as read below.
		assertEquals(2, files.size());
		String watcherRows = new String(Files.readAllBytes(new File(files.get(0).getPath()).toPath()), "UTF-8");
		String stateRows = new String(Files.readAllBytes(new File(files.get(1).getPath()).toPath()), "UTF-8");
		assertTrue(watcherRows.contains("\"7\""));
		assertTrue(stateRows.contains("\"before\""));
		assertFalse(stateRows.contains("long before"));
		// up to an hour after the workout's end
		assertFalse(stateRows.contains("long after"));
	}
}
