/*
 * Periodically asks the GPS provider to refresh its assistance data and time through
 * LocationManager extra commands, repeating every two hours on a Handler. startUpdating() posts
 * the task at once, and each run calls invoke() and reposts itself. stopUpdating() removes the
 * pending post. Without a network, or when the assistance-data command is not accepted, invoke()
 * briefly requests GPS updates instead.
 */
package me.dorrorix.tracking.trackingmanager.locationtracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import me.dorrorix.tracking.util.ITask;
import me.dorrorix.util.ServiceStatus;

/**
 * Runs every 2 hrs to inject time and location(xtra) for faster GPS time fix
 */
public class GpsDataUpdater  implements ITask {
	private final int GPS_DATA_DOWNLOAD_INTERVAL = 2 * 60 * 60 * 1000; // 2hr
	private final Handler mHandler;
	LocationManager locationManager;
	Context ctx;

	public GpsDataUpdater(Context _ctx, Handler handler) {
		locationManager = (LocationManager) _ctx.getSystemService(Context.LOCATION_SERVICE);
		mHandler = handler;
		ctx = _ctx;
	}

	private final Runnable trackingTask = new Runnable() {
		// Reposting after each run keeps the chain going, and the next run starts 7,200,000 ms
		// after this one ends.
		public void run() {
			invoke();

			// Delay the next update
			mHandler.postDelayed(trackingTask, GPS_DATA_DOWNLOAD_INTERVAL);
		}
	};

	public void startUpdating() {
		mHandler.post(trackingTask);
	}

	public void stopUpdating() {
		mHandler.removeCallbacks(trackingTask);
	}

	@Override
	public void invoke() {
		boolean result = false;
		Bundle bundle = new Bundle();

		if (ServiceStatus.isNetworkConnected(ctx)) {
			// Only this command sets result; the return value of the time injection is ignored.
			result = locationManager.sendExtraCommand("gps", "force_xtra_injection", null);
			locationManager.sendExtraCommand("gps", "force_time_injection", bundle);
		}

		if (!result) {
			// briefly wake the GPS when no xtra data could be injected
			final LocationListener locationListener = new LocationListener() {
				public void onLocationChanged(Location location) {
				}

				public void onProviderDisabled(String provider) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
			};

			// The listener discards every callback, so only the request itself has an effect.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
					10, locationListener);
			try {
				// Blocks the calling thread for one second, which is the Handler's thread when run
				// from trackingTask. An interrupt is ignored, and updates are still removed
				// afterwards.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			locationManager.removeUpdates(locationListener);
		}
	}

}
