/*
 * Tests the Settings screen and the profile screen through their UI. Host is reset before and
 * after each test and its clock starts at noon. tap clicks the settings row whose item is the
 * given preference, inDialog searches the newest dialog's views depth-first, and ok presses that
 * dialog's positive button; each step then idles the main looper so posted work runs. The tests
 * check that tracking can be switched off and on, that times and units are stored with their
 * summaries, that the Home tab follows the units, and that profile values reach the provider
 * converted from imperial input.
 */
package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.android.widgets.DateSlider.SliderContainer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import me.dorrorix.provider.DorrorixDatabase;
import me.dorrorix.provider.FrequentMethodsProvider;
import me.dorrorix.tracking.Host;
import me.dorrorix.tracking.activitytrackingmanager.ActivityTrackingManager;
import me.dorrorix.tracking.provider.ActivityDatabase;

/**
 * The Settings tab and the profile, with the unit conversion they
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * A new test instance is created for each test, so these two fields are read afresh every
	 * time.
	 */
	private final Application app = Host.app();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Only the first test creates the service, which is why tearDown checks for null.
	 */
	private ServiceController<ActivityTrackingManager> atm;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// 12 hours is 43,200,000 ms, so each test starts at noon on the Host clock.
		Host.startClockAt(Duration.ofHours(12).toMillis());
	}

	@After
	public void tearDown() throws Exception {
		if (atm != null) {
			atm.destroy();
		}
		// The singleton databases opened by the screens are closed before Host is reset again.
		DorrorixDatabase.getInstance(app).close();
		ActivityDatabase.getInstance(app).close();
		Host.reset();
	}

	private PreferencesActivity settings() {
		// as MainActivity's Settings tab opens it
		return Robolectric.buildActivity(PreferencesActivity.class, new Intent(app, PreferencesActivity.class)).setup().get();
	}

	/** Taps the item of the given key in the settings list. */
	private static void tap(PreferenceActivity settings, String key) {
		// Items are compared by identity with findPreference, so the row must hold that exact
		// Preference object.
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
				// The position is passed as both the position and the id, with no row view.
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// The key is not shown in the list.
		throw new AssertionError(key);
	}

	/** The first view of the given type in the dialog shown last. */
	private static <T extends View> T inDialog(Class<T> type) {
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
	}

	/**
	 * Pre-order search: the view itself is checked first, so inDialog(View.class) returns the
	 * decor view, which the profile test then searches by id.
	 */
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

	/**
	 * Assumes the newest dialog is an AlertDialog.
	 */
	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String summary(PreferenceActivity settings, String key) {
		return settings.findPreference(key).getSummary().toString();
	}

	@Test
	public void settingsSwitchTrackingAndStoreTheirValuesWithSummaries() {
		// the tracking service as MainActivity starts it, with no network connected
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Only create() is run, as the service is started, so any stop that follows comes from the
		// preference change.
		atm = Robolectric.buildService(ActivityTrackingManager.class, new Intent(app, ActivityTrackingManager.class)).create();
		PreferencesActivity settings = settings();
		assertFalse(shadowOf(atm.get()).isStoppedBySelf());

		// The first tap turns the preference off, which stops the service itself and stores false.
		tap(settings, "activity_tracking_enabled");
		assertTrue(shadowOf(atm.get()).isStoppedBySelf());
		assertFalse(prefs.getBoolean("activity_tracking_enabled", true));
		// Turning it back on must start a service whose intent resolves to
		// ActivityTrackingManager.
		tap(settings, "activity_tracking_enabled");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ActivityTrackingManager.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);

		assertEquals("23:00", summary(settings, "night_idle_begin"));
		tap(settings, "night_idle_begin");
		Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		time.set(2024, 0, 1, 22, 40);
		// Only the time of day is used: the slider is set to 22:40 GMT.
		inDialog(SliderContainer.class).setTime(time);
		ok();
		// The test expects 22:30 rather than 22:40, stored as milliseconds after midnight: 1,350
		// minutes, or 81,000,000 ms.
		assertEquals(Duration.ofMinutes(22 * 60 + 30).toMillis(), prefs.getLong("night_idle_begin", -1));
		assertEquals("22:30", summary(settings, "night_idle_begin"));

		tap(settings, "measurement_units");
		// The second choice of the list stores "imperial".
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("imperial", prefs.getString("measurement_units", null));
		assertEquals("Imperial (mi, lb)", summary(settings, "measurement_units"));
		// the Home tab then shows miles; its AsyncTask answers once the screen is laid out
		prefs.edit().putBoolean("splash_screen", false).commit();
		List<Runnable> background = new ArrayList<>();
		// AsyncTask work is collected in a list instead of running on its own, so the test can run
		// it here in order.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Each run can queue more work or post results, so the loop idles after each one until
		// nothing is left.
		while (!background.isEmpty()) {
			background.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("mi", ((TextView) home.findViewById(R.id.kmLabel)).getText().toString());

		// The default is off, so a single tap stores true.
		tap(settings, "vibration_enabled");
		assertTrue(prefs.getBoolean("vibration_enabled", false));
	}

	@Test
	public void profileIsStoredThroughTheProviderInTheChosenUnits() {
		// as the Profile item of the settings opens it
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, new Intent(app, UserInfoActivity.class)).setup().get();
		ListView rows = profile.getListView();

		// In order: the first row's dialog picks its second entry, the second row takes a date,
		// and the third row takes a height typed in the number dialog.
		rows.performItemClick(null, 0, 0);
		inDialog(ListView.class).performItemClick(null, 1, 1);
		rows.performItemClick(null, 1, 1);
		// The month is zero-based, so 2 means March; the row shows it as day-month-year,
		// "05-03-1990".
		inDialog(DatePicker.class).updateDate(1990, 2, 5);
		ok();
		rows.performItemClick(null, 2, 2);
		inDialog(EditText.class).setText("180");
		// The number dialog's OK is a view of its own, found in the decor view.
		inDialog(View.class).findViewById(R.id.numpickerdialogOkBtn).performClick();
		// OK on an empty height keeps the stored one.
		rows.performItemClick(null, 2, 2);
		inDialog(EditText.class).setText("");
		inDialog(View.class).findViewById(R.id.numpickerdialogOkBtn).performClick();

		assertEquals("female", FrequentMethodsProvider.loadGenderFromDb(app.getContentResolver()));
		String[] shown = new String[3];
		// The value shown in each profile row is column 2 of the cursor behind that row.
		for (int i = 0; i < shown.length; i++) {
			shown[i] = ((Cursor) rows.getAdapter().getItem(i)).getString(2);
		}
		assertEquals("female", shown[0]);
		assertEquals("05-03-1990", shown[1]);
		assertEquals("180.0 cm", shown[2]);

		// the settings' height, typed in inches
		prefs.edit().putString("measurement_units", "imperial").commit();
		PreferencesActivity settings = settings();
		tap(settings, "height");
		// 70 inches times 2.54 is 177.8 cm, which is stored in both the provider and the
		// preferences while the summary keeps the typed inches.
		inDialog(EditText.class).setText("70");
		ok();
		assertEquals(177.8f, FrequentMethodsProvider.loadHeightFromDb(app.getContentResolver()), 0.01f);
		assertEquals(177.8f, prefs.getFloat("height", -1), 0.01f);
		assertEquals("70 in", summary(settings, "height"));
	}

	@Test
	public void weightTypedInPoundsIsStoredInKilograms() {
		prefs.edit().putString("measurement_units", "imperial").commit();
		PreferencesActivity settings = settings();
		tap(settings, "weight");
		inDialog(EditText.class).setText("154");
		ok();
		// 154 lb is about 69.85 kg (154 × 0.4536 ≈ 69.85), stored in both places within 0.01,
		// while the summary shows pounds with one decimal.
		assertEquals(69.85f, FrequentMethodsProvider.loadWeightFromDb(app.getContentResolver()), 0.01f);
		assertEquals(69.85f, prefs.getFloat("weight", -1), 0.01f);
		assertEquals("154.0 lb", summary(settings, "weight"));

		// OK on an empty entry keeps the stored weight.
		tap(settings, "weight");
		// An empty entry confirmed with OK leaves both the stored kilograms and the summary
		// unchanged.
		inDialog(EditText.class).setText("");
		ok();
		assertEquals(69.85f, prefs.getFloat("weight", -1), 0.01f);
		assertEquals("154.0 lb", summary(settings, "weight"));
	}
}
