/*
 * Builds the collaborators that ActivityTrackingManager needs from one context: its default shared
 * preferences, the alarm manager and the three watchers. Each watcher method returns a new
 * instance on every call, so callers must keep the instance they register with.
 */
package me.dorrorix.tracking.activitytrackingmanager;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ActivityTrackingManagerModule {
	
	protected Context mContext;
	
	public ActivityTrackingManagerModule(Context context) {
		mContext = context;
	}
	
    public Context provideContext() {
		return mContext;
	}

    public SharedPreferences provideSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

    public AlarmManager provideAlarmManager() {
		return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}
	
	/**
	 * The night-idle watcher receives this module's context, preferences and alarm manager.
	 */
	public INightIdleWatcher provideNightIdleWatcher() {
		return new NightIdleWatcher(provideContext(), provideSharedPreferences(), provideAlarmManager());
	}

	public GpsAvailabilityListener provideGpsAvailabilityListener() {
		return new GpsAvailabilityListener(provideContext());
	}

	public BatteryWatcher provideBatteryWatcher() {
		return new BatteryWatcher(provideContext());
	}
}
