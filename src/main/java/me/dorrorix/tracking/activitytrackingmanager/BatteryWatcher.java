/*
 * Reports whether the battery charge is above a fixed threshold and tells observers when the level
 * changes. The level is seeded from a direct reading at construction, then refreshed from
 * battery-change broadcasts while the receiver is registered. start and stop register and
 * unregister that receiver, and SimpleWatcher calls them as observers come and go. Along the way
 * it writes throttled rows to the energy dump provider.
 */
package me.dorrorix.tracking.activitytrackingmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import me.dorrorix.provider.models.EnergyManagerDump;
import me.dorrorix.tracking.util.BatteryHelper;
import me.dorrorix.util.TimeHelper;

public class BatteryWatcher extends SimpleWatcher {

    /**
     * Percent charge. isActive is true only strictly above it, so a level of exactly 20 counts as
     * inactive.
     */
    private static final int BATTERY_TRESHOLD = 20;

    private final Context context;
    private int batteryLevel;
    /**
     * Time of the last dump row. Starting at 0 makes the first broadcast always write one.
     */
    private long mTimestamp = 0;

    public BatteryWatcher(Context context) {
        this.context = context;
        batteryLevel = BatteryHelper.getBatteryLevel(context);
    }

    /**
     * Observers are notified only when the level really differs, so repeated broadcasts at the
     * same level stay silent.
     */
    private void setBatteryLevel(int level) {
        if (level != batteryLevel) {
            batteryLevel = level;
            setChanged();
            notifyObservers();
        }
    }

    @Override
    public boolean isActive() {
        return batteryLevel > BATTERY_TRESHOLD;
    }

    @Override
    public void start() {
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
        // refreshes the level right away.
        context.registerReceiver(batteryInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void stop() {
        context.unregisterReceiver(batteryInfoReceiver);
    }

    private final BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level;

            level = BatteryHelper.getBatteryLevel(intent);
            if (level != batteryLevel ||
                    (TimeHelper.currentTimeMillis() - mTimestamp) > 20 * 60 * 1000) {
                mTimestamp = TimeHelper.currentTimeMillis();
                // saving to dump only if the level changed or the last entry is older than 20 min,
                // for not creating crazy amount of messages
                BatteryWatcher.this.context.getContentResolver().insert(
                        EnergyManagerDump.CONTENT_URI,
                        EnergyManagerDump.buildValues(
                                "BatteryWatcher",
                                "onReceive",
                                TimeHelper.currentTimeMillis(),
                                PreferenceManager.getDefaultSharedPreferences(
                                        BatteryWatcher.this.context).getInt("tracking_state", -1),
                                BatteryHelper.getBatteryLevel(BatteryWatcher.this.context)));
            }
            setBatteryLevel(level);
        }
    };
}
