/*
 * Shows the preference screen from R.xml.preferences and reacts to some changes while the screen
 * is in the foreground. A change listener, registered in onResume and removed in onPause, starts
 * the ActivityTrackingManager service in two cases: when tracking is switched on, and when a night
 * idle setting changes while the service is not running. The listener also keeps the measurement
 * units summary in step with the chosen entry. The options menu holds Debug and Login items but is
 * shown only when the debug preference is true.
 */
package me.dorrorix;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import me.dorrorix.tracking.activitytrackingmanager.ActivityTrackingManager;
import me.dorrorix.tracking.util.ServiceTools;

public class PreferencesActivity extends PreferenceActivity {

    private static final int MENU_LOGIN = 4;
    private static final int MENU_DEBUG = 3;

    private SharedPreferences mSharedPreferences;

    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly; a listener with
     * no other reference could be collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(
                final SharedPreferences prefs, final String key) {

            if (key.equals("activity_tracking_enabled")) {


                // Only switching tracking on starts the service, and startService is called
                // whether or not the service is already running.
                if (prefs.getBoolean("activity_tracking_enabled", false)) {
                    startService(new Intent(getApplicationContext(), ActivityTrackingManager.class));
                }

            }

            if (key.equals("night_idle_begin") || key.equals("night_idle_end")
                    || key.equals("night_idle_enabled")) {

                // Night idle changes start the service only when ServiceTools, looking it up by
                // class name, does not find it running.
                if (!ServiceTools.isServiceRunning(
                        (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE),
                        ActivityTrackingManager.class.getName())) {
                    startService(new Intent(getApplicationContext(), ActivityTrackingManager.class));
                }
            }


            if (key.equals("measurement_units")) {
                setMetricsSummary();
            }

        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        setTheme(android.R.style.Theme_Light_WallpaperSettings);
        getListView().setCacheColorHint(getResources().getColor(R.color.grayPreferences));

        // Must be set here, because onResume registers the listener on it.
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        setMetricsSummary();

    }

    /**
     * Copies the label of the selected units entry into the summary. It runs at create time and
     * after each change so that the two stay matched.
     */
    private void setMetricsSummary() {
        final ListPreference listPreference;
        listPreference = (ListPreference) findPreference("measurement_units");
        listPreference.setSummary(listPreference.getEntry());
    }

    @Override
    protected void onPause() {

        this.mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this.mOnSharedPreferenceChangeListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.mSharedPreferences.registerOnSharedPreferenceChangeListener(this.mOnSharedPreferenceChangeListener);

    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // The menu is rebuilt each time it is prepared, so items never pile up; the order values
        // put Login before Debug.
        menu.clear();

        menu.add(Menu.NONE, PreferencesActivity.MENU_DEBUG, 1, "Debug");

        menu.add(Menu.NONE, PreferencesActivity.MENU_LOGIN, 0, "Login");

        // Returning false hides the whole menu.
        return this.mSharedPreferences.getBoolean("debug", false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only Debug is handled, by starting the activity that answers the named action; Login
        // falls through and returns false.
        switch (item.getItemId()) {
            case MENU_DEBUG:
                startActivity(new Intent("me.dorrorix.tracking.DEBUG"));
                return true;
        }
        return false;
    }

}
