/*
 * Opens the debug dashboard after the launcher, as the app's process would, and walks its
 * controls. It covers the version label, seven buttons that each start their own screen, a Debug
 * menu item that opens the tracking MainActivity and leaves two copies of the database in the
 * external files folder, and an Exit item that stops ActivityTrackingManager. The database
 * singleton is cleared first so the file is created through this test's application.
 */
package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.File;

import me.dorrorix.provider.DorrorixDatabase;
import me.dorrorix.tracking.activitytrackingmanager.ActivityTrackingManager;
import me.dorrorix.util.TimeHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

/** The debug dashboard (DorrorixActivity), opened over the launcher as in the app's process. */
@RunWith(RobolectricTestRunner.class)
public class DorrorixActivityTest {

	@Before
	public void newProcess() {
		ReflectionHelpers.setStaticField(DorrorixDatabase.class, "_instance", null);
	}

	@Test
	public void dashboardOpensItsScreensTheTrackingDebugScreenAndStopsTracking() {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher makes the tab badges the dashboard clears on resume.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Opening a writable database creates dorrorix.db on disk, so the size checked after the
		// Debug item is above zero.
		DorrorixDatabase.getInstance(app).getWritableDatabase();
		DorrorixActivity dashboard = Robolectric.buildActivity(DorrorixActivity.class).setup().get();
		assertEquals("Current version: 1.0", ((TextView) dashboard.findViewById(R.id.versionTextView)).getText().toString());

		int[] buttons = { R.id.speedChart, R.id.timeChart, R.id.map, R.id.map_latest, R.id.comparisonBtn,
				R.id.physicalAttributesbtn, R.id.sendDumpBtn };
		Class<?>[] screens = { ActivitiesSpeedChartActivity.class, TimeChartActivity.class, ActivitiesMapsActivity.class,
				MapsActivity.class, ComparisonActivity.class, UserInfoActivity.class, MailDumpActivity.class };
		// Buttons and screens pair by index; getNextStartedActivity removes the intent it returns,
		// so each pass sees only the activity its own click started.
		for (int i = 0; i < buttons.length; i++) {
			dashboard.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		}

		Menu menu = new RoboMenu(app);
		// The items come from onPrepareOptionsMenu, and item() finds them by title, so a renamed
		// title fails the test.
		dashboard.onPrepareOptionsMenu(menu);
		assertTrue(dashboard.onOptionsItemSelected(item(menu, "Debug")));
		Intent debug = shadowOf(dashboard).getNextStartedActivity();
		// The debug intent is resolved through the package manager, so the check holds whether it
		// names the class directly or is matched by a filter.
		assertEquals(me.dorrorix.tracking.MainActivity.class.getName(),
				app.getPackageManager().resolveActivity(debug, 0).activityInfo.name);
		long size = dashboard.getDatabasePath("dorrorix.db").length();
		assertTrue(size > 0);
		// The dated copy is named by today's date as TimeHelper formats it, yyyy-MM-dd in GMT;
		// both copies must have the live file's length.
		String today = TimeHelper.getTimeMillisFormatted(TimeHelper.currentTimeMillis(), "yyyy-MM-dd");
		assertEquals(size, new File(dashboard.getExternalFilesDir(null), "backup.db").length());
		assertEquals(size, new File(dashboard.getExternalFilesDir(null), today + ".db").length());

		assertTrue(dashboard.onOptionsItemSelected(item(menu, "Exit")));
		assertEquals(ActivityTrackingManager.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	private static MenuItem item(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				return menu.getItem(i);
			}
		}
		// A missing title fails the test with that title as the message.
		throw new AssertionError(title);
	}
}
