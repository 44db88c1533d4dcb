package me.dorrorix.tracking;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import me.dorrorix.tracking.activitytrackingmanager.ActivityTrackingManager;
import me.dorrorix.tracking.trackingmanager.TrackingManager;
import me.dorrorix.tracking.util.notificationmanager.NotificationHelper;

/**
 * Runs one manual TrackingManager session from start to stop, in the foreground. It is the only
 * writer of "manual_tracking_enabled", which HomeActivity, LocationProcessor and
 * ActivityTrackingManager read; automatic tracking is stopped for the session and started again
 * after it.
 */
public class ManualTrackingService extends Service {

	private static final int NOTIFICATION_MANUAL_TRACKING = 12;

	private TrackingManager mTrackingManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Started, not bound, so there is no binder.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// commit writes the flag synchronously, before automatic tracking is stopped.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("manual_tracking_enabled", true).commit();
		stopService(new Intent(this, ActivityTrackingManager.class));

		Notification notification = new Notification(R.drawable.ic_stat_active, getString(R.string.manual_tracking_on), System.currentTimeMillis());
		notification.setLatestEventInfo(this, getString(R.string.manual_tracking_on), NotificationHelper.CONTENT_TITLE,
				PendingIntent.getActivity(this, 0, new Intent("me.dorrorix.MAIN"), 0));
		// Foreground status with a notification for the whole session; tapping it opens the
		// me.dorrorix.MAIN action.
		startForeground(NOTIFICATION_MANUAL_TRACKING, notification);

		// A manual start saves the report at once, with the type HomeActivity stored.
		mTrackingManager = new TrackingManager(getApplicationContext(),
				(LocationManager) getSystemService(LOCATION_SERVICE), getContentResolver());
		mTrackingManager.startTracking(TrackingManager.PrecisionLevel.MEDIUM, true);
	}

	@Override
	public void onDestroy() {
		// Stopping ends the report: the last save stamps its end time.
		mTrackingManager.stopTracking();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Cleared before automatic tracking starts again, so it does not see a manual session.
		preferences.edit().putBoolean("manual_tracking_enabled", false).commit();
		stopForeground(true);
		// An unset preference counts as enabled, so automatic tracking restarts by default.
		if (preferences.getBoolean("activity_tracking_enabled", true)) {
			startService(new Intent(this, ActivityTrackingManager.class));
		}
		super.onDestroy();
	}
}
