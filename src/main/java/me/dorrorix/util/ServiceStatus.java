/*
 * Checks, at the moment of each call, whether the GPS provider, the network location provider and
 * a data connection are on, each through its system service fetched from the given context.
 * Nothing is cached, so every answer follows the current settings.
 */
package me.dorrorix.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the services the app depends on are on.
 */
public class ServiceStatus {

	public static boolean isGpsEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Location from wireless networks (AGPS).
	 */
	public static boolean isAssistedGpsEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as not connected
		// instead of throwing.
		return networkInfo != null && networkInfo.isConnected();
	}
}
