package me.dorrorix.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Provide Battery information.
 */
public class BatteryHelper {
	/**
	 * Get battery level.
	 */
	public static int getBatteryLevel(Context context) {
		Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return getBatteryLevel(batteryIntent);
	}
	
	/**
	 * Get battery level.
	 */
	public static int getBatteryLevel(Intent batteryIntent) {
		// A missing sticky broadcast reports a full battery.
		if(batteryIntent == null)
			return 100; // no battery information available
		
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		double scale = (double) batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		
		// Without a usable scale the raw level is returned
		if(level < 0 || scale <= 0)
			return level;
		
		// Scales level to a percentage, e.g. level 150 with scale 200 gives 75.
		return (int) (level*(100/scale));
	}
}
