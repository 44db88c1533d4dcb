/*
 * Exercises the Home tab and the screens it opens: the welcome pages, today's summary, manual
 * tracking with its dialogs and service, the profile picture, and the day and week statistics
 * behind them. Each test starts from fresh database and notification singletons. It uses a clock
 * tied to Robolectric's elapsed time and an AsyncTask executor that only queues tasks. idleFor()
 * is what moves the app forward. It advances the main looper, then runs the queued background
 * tasks one by one, idling the looper after each so their results land on screen. Rows are written
 * through the content resolver with report() and Recommendation before the screen or provider
 * reads them.
 */
package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import me.dorrorix.provider.DorrorixDatabase;
import me.dorrorix.provider.models.Recommendation;
import me.dorrorix.statistics.provider.PeriodDataProvider;
import me.dorrorix.tracking.ManualTrackingService;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.provider.model.IPeriodStatistics;
import me.dorrorix.tracking.util.notificationmanager.NotificationHelper;
import me.dorrorix.util.TimeHelper;
import me.dorrorix.welcome.WelcomeSplashWrapper;

/**
 * The Home tab, opened as the start harness opens the selected tab of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Fixed base instant for the app clock, so day boundaries fall the same way on every run.
	 */
	private static final long START = 1_700_000_000_000L;
	private static final long DAY = 86_400_000L;

	/**
	 * The preferences are the defaults the app reads, so tests steer its first-run and unit
	 * choices by writing them.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp() {
		// A new process: the app's database and notification singletons are made again.
		ReflectionHelpers.setStaticField(ActivityDatabase.class, "_instance", null);
		ReflectionHelpers.setStaticField(DorrorixDatabase.class, "_instance", null);
		ReflectionHelpers.setStaticField(NotificationHelper.class, "_instance", null);
		// App time is START plus Robolectric's elapsed realtime, so idling the looper for ten
		// seconds also moves the app's clock ten seconds.
		TimeHelper.setTimeSource(() -> START + SystemClock.elapsedRealtime());
		// AsyncTasks are only queued here, and idleFor() runs them later.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	@After
	public void tearDown() {
		// Clears the fixed clock so no later test inherits it.
		TimeHelper.setTimeSource(null);
	}

	/**
	 * Idles once after setup so the screen's first background loads have already filled it.
	 */
	private HomeActivity openHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		return home;
	}

	/**
	 * The app's AsyncTasks wait here until the main looper is idle, as a device's background
	 * threads answer after the screen is laid out.
	 */
	private final List<Runnable> background = new ArrayList<>();

	private void idle() {
		idleFor(Duration.ZERO);
	}

	/**
	 * Remove-from-front keeps the tasks in submission order. The loop checks again after each run,
	 * so tasks queued by an earlier task's results are drained too.
	 */
	private void idleFor(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		while (!background.isEmpty()) {
			background.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Idles after the click so any work the positive button starts has finished before the test
	 * goes on.
	 */
	private void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void firstStartShowsTheWelcomePagesUntilContinue() {
		HomeActivity home = openHome();
		// With no splash_screen preference set, opening Home starts the welcome pages.
		Intent welcome = shadowOf(home).getNextStartedActivity();
		assertEquals(WelcomeSplashWrapper.class.getName(), welcome.getComponent().getClassName());

		WelcomeSplashWrapper splash = Robolectric.buildActivity(WelcomeSplashWrapper.class, welcome).setup().get();
		ViewPager pager = (ViewPager) splash.findViewById(R.id.pager);
		View continueButton = splash.findViewById(R.id.continue_button);
		assertEquals(7, pager.getAdapter().getCount());
		assertNotEquals(View.VISIBLE, continueButton.getVisibility());
		// Visiting pages 1 to 6 in turn reaches the last of the seven, which is what makes the
		// continue button appear.
		for (int page = 1; page < 7; page++) {
			pager.setCurrentItem(page);
			idle();
		}
		assertEquals(View.VISIBLE, continueButton.getVisibility());
		// The page dots stand left of Finish.
		View dots = splash.findViewById(R.id.indicator);
		// Both sides are read from the laid-out views, so this checks the real positions, not just
		// the layout XML.
		assertTrue(dots.getRight() <= continueButton.getLeft());
		ImageView lastPage = (ImageView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.imageHolder);
		assertEquals(R.drawable.welcome_screen_7, shadowOf(lastPage.getDrawable()).getCreatedFromResId());

		continueButton.performClick();
		assertTrue(splash.isFinishing());
		// Continue writes splash_screen as false, and that is why a second Home start launches
		// nothing.
		assertFalse(prefs.getBoolean("splash_screen", true));
		assertNull(shadowOf(openHome()).getNextStartedActivity());
	}

	@Test
	public void showsTodaysSummaryInThePreferredUnit() {
		// Skips the welcome pages and asks for miles.
		prefs.edit().putBoolean("splash_screen", false).putString("measurement_units", "imperial").commit();
		long today = TimeHelper.beginningOfDay(TimeHelper.currentTimeMillis());
		// One 30-minute report an hour into today, covering 3218.688 m, which is exactly 2 miles,
		// with a score of 40 and 150.5 energy.
		report(today + 3_600_000L, 30 * 60_000L, 3218.688f, 40, 150.5f);
		// A target of 80 for today: a score of 40 is 50 percent of it, with 40 left.
		Recommendation.createRecommendation(app.getContentResolver(), 80, today);

		HomeActivity home = openHome();

		assertEquals("0:30:00", text(home, R.id.timeActive));
		assertEquals("2.00", text(home, R.id.distance));
		assertEquals("mi", text(home, R.id.kmLabel));
		assertEquals("40", text(home, R.id.score));
		assertEquals("150.50", text(home, R.id.energy));
		assertEquals("50", text(home, R.id.percentsTextBox));
		assertEquals("40 left", text(home, R.id.stepsLeft));
	}

	@Test
	public void manualTrackingStartsAfterTheFirstTimeDialogsAndStops() {
		prefs.edit().putBoolean("splash_screen", false).commit();
		HomeActivity home = openHome();

		home.findViewById(R.id.manualTrackingBtn).performClick();
		// The first manual start shows an explanation dialog before the activity type grid.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		Dialog types = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) types.findViewById(R.id.gridActivities);
		assertEquals(5, grid.getAdapter().getCount());
		// Picks the second of the five types. The next assertion expects 2 to be saved as the
		// default.
		grid.performItemClick(null, 1, 1);
		types.findViewById(R.id.startButton).performClick();
		// A second confirmation follows Start, and only after it is the type stored and the
		// service asked for.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, prefs.getInt("default_activity_type_manual_tracking", 0));

		// Android starts the service the app asked for.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ManualTrackingService.class.getName(), started.getComponent().getClassName());
		ServiceController<ManualTrackingService> service = Robolectric.buildService(ManualTrackingService.class, started).create().startCommand(0, 1);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Twelve accurate fixes, each 0.0002 degrees further north (about 22 m), ten seconds
		// apart. About two minutes of app time pass, hence the 0:01 or 0:02 reading.
		for (int i = 0; i < 12; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(48.0 + i * 0.0002);
			fix.setLongitude(17.0);
			fix.setAccuracy(5);
			fix.setSpeed(2);
			fix.setTime(TimeHelper.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(locationManager).simulateLocation(fix);
			idleFor(Duration.ofSeconds(10));
		}

		assertEquals(View.VISIBLE, home.findViewById(R.id.manualTrackingStatsContainer).getVisibility());
		assertTrue(text(home, R.id.timeActiveCurrentWorkout).matches("0:0[12]:\\d\\d"));
		assertNotEquals("0.00", text(home, R.id.distanceCurrentWorkout));
		assertEquals("km", text(home, R.id.kmLabelCurrentWorkout));
		assertNotEquals("0.00", text(home, R.id.energyCurrentWorkout));

		// The service itself stopped automatic tracking for the session.
		shadowOf(app).getNextStoppedService();
		home.findViewById(R.id.manualTrackingBtn).performClick();
		assertEquals(ManualTrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals(View.GONE, home.findViewById(R.id.manualTrackingStatsContainer).getVisibility());
		assertFalse(prefs.getBoolean("manual_tracking_enabled", true));
	}

	@Test
	public void profilePictureIsPickedAndRemovedOnlyAfterYes() throws Exception {
		prefs.edit().putBoolean("splash_screen", false).commit();
		HomeActivity home = openHome();
		ImageView photo = (ImageView) home.findViewById(R.id.photo);

		photo.performClick();
		// The click starts a chooser for a result, and the real pick request rides inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picked = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// A real 200 by 100 PNG is written, so the app has an image to decode when it receives
			// the result.
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The picked picture is saved under the app's external files as images/profile.jpeg.
		File stored = new File(home.getExternalFilesDir(null), "images/profile.jpeg");
		assertTrue(stored.exists());

		photo.performLongClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.remove_picture), shadowOf(question).getMessage());
		// Answering No to the removal question must leave the file in place.
		question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(stored.exists());

		photo.performLongClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(stored.exists());
		// After Yes, the file is gone and the photo falls back to the default profile icon.
		assertEquals(R.drawable.icon_profile, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void laterStartsOpenTheTypeGridAtOnceAndCancelStartsNothing() {
		// With first_time_manual_tracking off, the explanation dialogs are skipped.
		prefs.edit().putBoolean("splash_screen", false).putBoolean("first_time_manual_tracking", false).commit();
		HomeActivity home = openHome();

		home.findViewById(R.id.manualTrackingBtn).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		// The dialog shown is the type grid itself, not an AlertDialog asking first.
		assertFalse(types instanceof AlertDialog);
		types.findViewById(R.id.cancelButton).performClick();
		assertFalse(types.isShowing());
		// Cancelling the grid starts no tracking service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void dayTotalsCountTheReportsStartingThatDay() {
		long today = TimeHelper.beginningOfDay(TimeHelper.currentTimeMillis());
		// The three reports start one millisecond before today, at today's start, and at
		// tomorrow's start. Only the middle one starts today.
		report(today - 1, 10 * 60_000L, 1000, 10, 50);
		report(today, 20 * 60_000L, 2400, 20, 100);
		report(today + DAY, 30 * 60_000L, 3000, 30, 150);

		IPeriodStatistics day = new PeriodDataProvider(app.getContentResolver()).getDayStatistics(TimeHelper.currentTime());

		assertEquals(20, day.getScore());
		assertEquals(2400, day.getDistance(), 0);
		assertEquals(20 * 60_000L, day.getLasting());
		assertEquals(100, day.getEnergy(), 0);
		// 2400 m over 20 minutes (1200 s) gives an average speed of 2.
		assertEquals(2, day.getAvgSpeed(), 0.001);
		// No recommendation row was written, so the day reports 0 and marks it not available.
		assertEquals(0, day.getRecommendation());
		assertEquals(ActivityReport.RecommendationAvailibility.NOT_AVAILIBLE, day.getRecommendationAvailibility());
	}

	@Test
	public void aPeriodsRecommendationIsApproximateWhileADayHasNone() {
		TimeZone zone = TimeZone.getDefault();
		// GMT fixes where days begin, so each recommendation falls on its own day. The old zone is
		// put back in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		try {
			long today = TimeHelper.beginningOfDay(TimeHelper.currentTimeMillis());
			PeriodDataProvider provider = new PeriodDataProvider(app.getContentResolver());
			for (int day = 1; day < 7; day++) {
				// One recommendation of 10 for each of the six days before today.
				Recommendation.createRecommendation(app.getContentResolver(), 10, today - day * DAY);
			}
			IPeriodStatistics week = provider.getWeekStatistics(TimeHelper.currentTime());
			// Six days of 10 add up to 60, and the week marks the figure as approximate.
			assertEquals(60, week.getRecommendation());
			assertEquals(ActivityReport.RecommendationAvailibility.APPROXIMATE, week.getRecommendationAvailibility());

			// A seventh day's recommendation brings the total to 70, and the week marks it as
			// available.
			Recommendation.createRecommendation(app.getContentResolver(), 10, today - 7 * DAY);
			week = provider.getWeekStatistics(TimeHelper.currentTime());
			assertEquals(70, week.getRecommendation());
			assertEquals(ActivityReport.RecommendationAvailibility.AVAILIBLE, week.getRecommendationAvailibility());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Writes one report through the provider, with date_end derived as start plus duration.
	 */
	private void report(long dateStart, long duration, float distance, int score, float energy) {
		ContentValues values = new ContentValues();
		values.put("activity_type_id", 1);
		values.put("device_id", 1);
		values.put("date_start", dateStart);
		values.put("date_end", dateStart + duration);
		values.put("duration", duration);
		values.put("distance", distance);
		values.put("score", score);
		values.put("energy", energy);
		app.getContentResolver().insert(ActivityContract.Reports.CONTENT_URI, values);
	}
}
