/*
 * Launches MainActivity under Robolectric and checks what its start sets up: the five tabs and the
 * Home tab's content, the tracking service, a daily recommendation alarm, a GPS settings prompt,
 * and a version check. For the version check, the test writes a version file and runs AsyncTasks
 * inline. A notification then appears only when the file's version is 1.1, not 1.0.
 */
package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;

import me.dorrorix.recommendation.RecommendationService;
import me.dorrorix.tracking.activitytrackingmanager.ActivityTrackingManager;

/**
 * MainActivity as the launcher starts it. Robolectric keeps a TabActivity's tabs in its own TabHost
 * off the window, so the tabs are read from there.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

	/**
	 * The services and alarms are read from the shadow of this application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startShowsTheFiveTabsStartsTrackingAndSetsTheRecommendationAlarm() {
		// GPS is turned off so the launch raises the GPS Settings dialog checked at the end.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		TabHost tabs = main.getTabHost();
		String[] labels = {"Home", "History", "Charts", "Plan", "Settings"};
		// Each tab is selected in turn, because the shadow only exposes the spec of the current
		// tab.
		for (int i = 0; i < labels.length; i++) {
			tabs.setCurrentTab(i);
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
			assertEquals(labels[i], ((TextView) spec.getIndicatorAsView().findViewById(R.id.title)).getText().toString());
		}
		tabs.setCurrentTab(0);
		// Tab 0 opens HomeActivity through an intent rather than a view.
		Intent home = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs).getCurrentTabSpec())).getContentAsIntent();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

		// Launching also starts the activity tracking service.
		assertEquals(ActivityTrackingManager.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The recommendation service is scheduled to repeat once a day.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(RecommendationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals("GPS Settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void versionCheckNotifiesOnlyWhenThePublishedVersionDiffers() throws Exception {
		// The debug preference is set before launch so the version check runs.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("debug", true).commit();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// AsyncTasks now run on the calling thread, so the version check has finished by the time
		// setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// With 1.0 published, launching posts no notification with id 7.
		publish("[1.0]");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(notifications).getNotification(7));

		// With 1.1 published, a second launch posts notification 7, whose tap opens the download
		// address.
		publish("[1.1]");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("https://dorrorix-server.example/data/Dorrorix.apk",
				shadowOf(shadowOf(notifications).getNotification(7).contentIntent).getSavedIntent().getDataString());
	}

	private static void publish(String version) throws Exception {
		// The path is relative to the working directory. Missing parent folders are created so the
		// first write succeeds.
		File file = new File("target/server-files/dorrorix/version.json");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(version.getBytes("UTF-8"));
		}
	}
}
