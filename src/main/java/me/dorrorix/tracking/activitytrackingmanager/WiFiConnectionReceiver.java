/*
 * Starts or stops the ActivityTrackingManager service as Wi‑Fi connectivity changes, while
 * activity tracking is enabled. Losing Wi‑Fi starts the service at once if it is not running.
 * Gaining Wi‑Fi, outside night idle and with the service running, schedules a check three minutes
 * later that stops the service only if the connection has been stable for over two minutes.
 * mConnected and mLastChange are shared between onReceive and those delayed checks, and decisive
 * steps are logged as energy dump rows.
 */
package me.dorrorix.tracking.activitytrackingmanager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateUtils;

import me.dorrorix.provider.models.EnergyManagerDump;
import me.dorrorix.tracking.R;
import me.dorrorix.tracking.util.BatteryHelper;
import me.dorrorix.tracking.util.ServiceTools;
import me.dorrorix.tracking.util.WifiSettingsHelper;
import me.dorrorix.tracking.util.notificationmanager.NotificationHelper;
import me.dorrorix.util.TimeHelper;

public class WiFiConnectionReceiver extends BroadcastReceiver {

    private static final String TAG = WiFiConnectionReceiver.class.getSimpleName();

    /**
     * Last connection state seen by this instance. mLastChange records when it last flipped, and
     * both feed the delayed stability check.
     */
    private boolean mConnected = false;

    private long mLastChange = TimeHelper.currentTimeMillis();

    /**
     * Only a real transition moves mLastChange, so repeated broadcasts in the same state do not
     * reset the stability clock.
     */
    private void setConnected(boolean connected) {
        if (connected != mConnected) {
            mConnected = connected;
            mLastChange = TimeHelper.currentTimeMillis();
        }
    }

    private boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Guards against a null NetworkInfo before checking the type name and the connection.
        return mWifi != null && mWifi.getTypeName().equalsIgnoreCase("WIFI") && mWifi.isConnected();
    }

    /**
     * Bound to the looper of the thread that constructs this receiver, which is where the delayed
     * checks run.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // With tracking switched off (the default is on), Wi‑Fi changes are ignored entirely.
        if (!sharedPreferences.getBoolean("activity_tracking_enabled", true)) {
            return;
        }

        // Only supplicant-state and connectivity broadcasts are handled.
        if (!(intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) &&
                !(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))) {
            return;
        }

        if (!isWifiConnected(context)) {
            setConnected(false);
            // Disconnected from WiFi
            if (!ServiceTools.isServiceRunning(
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE),
                    ActivityTrackingManager.class.getName())) {
                ContentResolver contentResolver = context.getContentResolver();
                contentResolver.insert(
                        EnergyManagerDump.CONTENT_URI,
                        EnergyManagerDump.buildValues(
                                "WIFI_INACTIVE",
                                "starting service",
                                TimeHelper.currentTimeMillis(),
                                PreferenceManager.getDefaultSharedPreferences(context).getInt("tracking_state", -1),
                                BatteryHelper.getBatteryLevel(context)));
                NotificationHelper notificationHelper = NotificationHelper.getInstance(context, null);
                // Clears notification 11, the one shown when the service was stopped for Wi‑Fi.
                notificationHelper.cancel(11);
                context.startService(new Intent(context, ActivityTrackingManager.class));

            }
        } else {

            setConnected(true);
            // Connected to WiFi
            if (ServiceTools.isServiceRunning(
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE),
                    ActivityTrackingManager.class.getName())) {
                // Built with a null Context and AlarmManager only to read the night state. It is
                // never started, so no alarm or listener is registered.
                final INightIdleWatcher nightWatcher = new NightIdleWatcher(
                        null, PreferenceManager.getDefaultSharedPreferences(context), null);

                // At night the night idle logic, when enabled, controls the service, so Wi‑Fi must
                // not stop it. isNightIdle joins the night window, computed in the constructor, with
                // the enabled setting.
                if (!nightWatcher.isNightIdle()) {
                    // Each qualifying broadcast posts its own check, so several may be pending at
                    // once.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Second recheck
                            if (isWifiConnected(context) && mConnected
                                    && TimeHelper.currentTimeMillis() - mLastChange > 2 * DateUtils.MINUTE_IN_MILLIS) {
                                context.stopService(new Intent(new Intent(
                                        context, ActivityTrackingManager.class)));
                                NotificationHelper notificationHelper = NotificationHelper
                                        .getInstance(context, null);
                                // Shows the Wi‑Fi inactive status under id 11, then sets the Wi‑Fi
                                // sleep policy to never, passing a description of the caller.
                                notificationHelper.statusBarNotification(
                                        11,
                                        R.string.wifi_inactive_state,
                                        R.drawable.ic_stat_sleeping, 1000);
                                WifiSettingsHelper.setWifiSleepPolicy(context.getContentResolver(),
                                        Settings.Global.WIFI_SLEEP_POLICY_NEVER,
                                        "WiFi inactive starting, WifiConnectionReceiver");
                                ContentResolver contentResolver = context.getContentResolver();
                                contentResolver.insert(
                                        EnergyManagerDump.CONTENT_URI,
                                        EnergyManagerDump.buildValues(
                                                "WIFI_INACTIVE",
                                                "CONNECTED state confirmed, stopping service",
                                                TimeHelper.currentTimeMillis(),
                                                PreferenceManager.getDefaultSharedPreferences(context).getInt("tracking_state", -1),
                                                BatteryHelper.getBatteryLevel(context)));
                                // Stores STATE_WIFI_INACTIVE and its description, so other readers
                                // of "tracking_state", such as later dump rows, report this state.
                                SharedPreferences sharedPreferences = PreferenceManager
                                        .getDefaultSharedPreferences(context);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("tracking_state_desc",
                                        context.getString(R.string.wifi_inactive));
                                editor.putInt("tracking_state",
                                        ActivityTrackingManagerStates.STATE_WIFI_INACTIVE);
                                editor.commit();

                            }
                        }
                    }, 3 * DateUtils.MINUTE_IN_MILLIS);
                }
            }
        }
    }
}
