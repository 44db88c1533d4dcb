/*
 * Runs as a foreground service with an ongoing notification and logs the battery level through the
 * content resolver into EnergyManagerDump. The battery receiver is registered in onCreate and
 * unregistered in onDestroy. Each broadcast is recorded only when the level differs from the last
 * recorded one, or when more than 20 minutes have passed since that record.
 */
package me.dorrorix.tracking;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.preference.PreferenceManager;

import me.dorrorix.provider.models.EnergyManagerDump;
import me.dorrorix.tracking.util.BatteryHelper;
import me.dorrorix.util.TimeHelper;

public class BatteryWatcherService extends Service {

    public static final String CONTENT_TITLE = "Activity Tracking";
    public static final int NOTIFICATION_MANAGER_STATE = 11;

    /**
     * Last recorded level and time; the zero timestamp means the first broadcast is always
     * recorded, whatever its level.
     */
    private int mLevel = 100;
    private long mTimestamp = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state right away.
        statusBarNotification("Battery Watcher", R.drawable.icon);
        registerReceiver(batteryInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryInfoReceiver);
        stopForeground(true);
    }

    /**
     * Builds a notification that opens MainActivity and promotes the service to the foreground
     * under id 11.
     */
    public void statusBarNotification(String contentText, int icon_id) {
        Notification notification = new Notification(icon_id, contentText,
                System.currentTimeMillis());
        CharSequence contentTitle = CONTENT_TITLE;
        PendingIntent contentIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, new Intent(
                        getApplicationContext(), MainActivity.class), 0);
        notification.setLatestEventInfo(getApplicationContext(), contentTitle,
                contentText, contentIntent);
        startForeground(NOTIFICATION_MANAGER_STATE, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service if it is killed; the receiver is set
        // up in onCreate, so nothing here depends on the intent.
        return START_STICKY;
    }

    private final BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int level = BatteryHelper.getBatteryLevel(intent);

            // Record only on a level change or once more than 20 minutes have passed
            if( level ==  mLevel && TimeHelper.currentTimeMillis() - mTimestamp <= 1200000L  ) {
                return;
            }

            // The check time and level are updated before the insert. The row also carries the
            // tracking_state preference, or -1 if it is unset.
            mTimestamp = TimeHelper.currentTimeMillis();
            mLevel = level;

            getContentResolver().insert(
                    EnergyManagerDump.CONTENT_URI,
                    EnergyManagerDump.buildValues( "BatteryWatcher", "onReceive", TimeHelper.currentTimeMillis() ,
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("tracking_state", -1), level)
            );
        }
    };

}
