/*
 * Reads the battery charge as a percentage from the sticky battery-changed broadcast.
 */
package me.dorrorix.tracking.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryHelper {
    public static int getBatteryLevel(Context context) {
        // Registering a null receiver returns the last sticky broadcast without subscribing.
        Intent intent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return getBatteryLevel(intent);
    }
    
    /**
     * A null intent counts as full, 100. Example: level 150 with scale 200 gives 75; a missing
     * scale returns the raw level.
     */
    public static int getBatteryLevel(Intent intent) {
        if(intent == null)
            return (100);
        
        int rawlevel = intent.getIntExtra("level", 0);
        double scale = intent.getIntExtra("scale", -1);
        int level = rawlevel;
        if (rawlevel >= 0 && scale > 0)
            level = (int) (rawlevel * (100.0 / scale));
        return level;
    }
}
