/*
 * Writes the given Wi-Fi sleep policy integer into the system settings table under the Wi-Fi sleep
 * policy key, using the caller's content resolver.
 */
package me.dorrorix.tracking.util;

import android.content.ContentResolver;
import android.provider.Settings;

public class WifiSettingsHelper {

	private static final String TAG = "WIFI SETTINGS";


	public static void setWifiSleepPolicy(ContentResolver contentResolver, int newPolicy, String message) {
		switch (newPolicy) {
		case Settings.System.WIFI_SLEEP_POLICY_DEFAULT:
			break;
		case Settings.System.WIFI_SLEEP_POLICY_NEVER:
			break;
		case Settings.System.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED:
			break;
		}
		// Any integer, including one outside the three listed constants, reaches this write
		// unchanged.
		Settings.System.putInt(contentResolver, Settings.System.WIFI_SLEEP_POLICY, newPolicy);
	}

}
