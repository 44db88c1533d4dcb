/*
 * Runs as a background service that decides whether activity tracking should run, and while it
 * runs, creates or destroys an EnergyManager as watcher conditions change. onCreate calls stopSelf
 * when tracking is disabled, manual tracking is on, the night idle period is active, or an active
 * WiFi connection is found. Otherwise it registers with the battery, night-idle and
 * GPS-availability watchers. Watcher changes call evaluateWatchers, which creates the
 * EnergyManager only when all three conditions allow it and destroys it otherwise. State changes
 * are written to shared preferences as tracking_state and tracking_state_desc and logged as
 * EnergyManagerDump rows.
 */
package me.dorrorix.tracking.activitytrackingmanager;

import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.Observable;
import java.util.Observer;

import me.dorrorix.provider.models.EnergyManagerDump;
import me.dorrorix.tracking.ManualTrackingService;
import me.dorrorix.tracking.R;
import me.dorrorix.tracking.energymanager.EnergyManager;
import me.dorrorix.tracking.util.BatteryHelper;
import me.dorrorix.tracking.util.WifiSettingsHelper;
import me.dorrorix.tracking.util.notificationmanager.NotificationHelper;
import me.dorrorix.util.TimeHelper;

public class ActivityTrackingManager extends Service implements NightIdleChangedCallback, Observer {
	private static final String TAG = ActivityTrackingManager.class.getSimpleName();
	
	/**
	 * Notification id used by every status-bar and foreground notification this service posts, so
	 * a new one replaces the previous one.
	 */
	public final static int NOTIFICATION_MANAGER_STATE = 11;

	/**
	 * When true, evaluateWatchers skips the dump insert and onCreate skips the WiFi-connected
	 * check.
	 */
	protected boolean mTest = false;
	
	protected NotificationHelper mNotificationHelper;
	
	public EnergyManager mBoundService;
	public boolean mIsBound;
	
	public ActivityTrackingManagerModule mModule;
	public BatteryWatcher mBatteryWatcher;
	public SimpleWatcher mGpsAvailabilityListener;
	public INightIdleWatcher mNightIdleWatcher;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so no client can bind to this service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		final Context context = getApplicationContext();
		final ContentResolver contentResolver = getContentResolver();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context); 
	    if (!prefs.getBoolean("activity_tracking_enabled", true)) {
			stopSelf();
	    }

	    if (prefs.getBoolean("manual_tracking_enabled", false)) {
			Intent mIntent = new Intent(context, ManualTrackingService.class);
			startService(mIntent);
			stopSelf();
	    }

		// A module assigned before onCreate is kept; otherwise one is built from the application
		// context.
		if (mModule == null) {
			mModule = new ActivityTrackingManagerModule(context);
		}

		// Registered here and unregistered in onDestroy through the same listener field.
		mModule.provideSharedPreferences().registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
		mBatteryWatcher = mModule.provideBatteryWatcher();
		mNightIdleWatcher = mModule.provideNightIdleWatcher();
		mNightIdleWatcher.start();
		mGpsAvailabilityListener = mModule.provideGpsAvailabilityListener();
		
		// The provider routes foreground requests from the helper back to this service's
		// startForeground and stopForeground.
		mNotificationHelper = NotificationHelper.getInstance(getApplicationContext(), new NotificationHelper.INotificationProvider() {
			@Override
			public void startForegroundNotification(int id, Notification notification) {
				startForeground(id, notification);
			}

			@Override
			public void stopForegroundNotification(boolean b) {
				stopForeground(b);
			}
		});
		
		// Three outcomes follow: night idle (state 6) and connected WiFi (state 5) stop the
		// service, while any other case (state 7) stays in the foreground and watches for changes.
		if (mNightIdleWatcher.isNightIdle()) {
			WifiSettingsHelper.setWifiSleepPolicy(contentResolver, 0,
					"NightIdle begin, ATM.onCreate");
			mNotificationHelper.statusBarNotification(NOTIFICATION_MANAGER_STATE,
					R.string.night_idle, R.drawable.ic_stat_sleeping, 0);
			
			SharedPreferences.Editor editor = prefs.edit();

			editor.putString("tracking_state_desc", context.getString(R.string.night_idle));
			editor.putInt("tracking_state", 6);
			
			editor.commit();
			
			stopSelf();
		} else {
		    ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		    NetworkInfo mWifi = connManager.getActiveNetworkInfo();
		    // Requires an active network whose type name is WIFI and that is connected; a null
		    // active network falls through to the running branch.
		    if (!mTest && mWifi != null && mWifi.getTypeName().equalsIgnoreCase("WIFI") && mWifi.isConnected()) {
		    	WifiSettingsHelper.setWifiSleepPolicy(contentResolver, 2,
				"WiFi inactive begin, ATM.onCreate");
		    	mNotificationHelper.statusBarNotification(NOTIFICATION_MANAGER_STATE,
		    			R.string.stationary, R.drawable.ic_stat_inactive, 0);
			
		    	SharedPreferences.Editor editor = prefs.edit();

		    	editor.putString("tracking_state_desc", context.getString(R.string.wifi_inactive));
		    	editor.putInt("tracking_state", 5);
			
		    	editor.commit();
			
		    	stopSelf();
		    } else {
				WifiSettingsHelper.setWifiSleepPolicy(contentResolver, 0,
					"ATM starting, ATM.onCreate");
				mNotificationHelper.statusBarForegroundNotification(NOTIFICATION_MANAGER_STATE, R.string.idle, R.drawable.ic_stat_sleeping, 0);
				
				SharedPreferences.Editor editor = prefs.edit();

				editor.putString("tracking_state_desc", context.getString(R.string.idle));
				editor.putInt("tracking_state", 7);
				
				editor.commit();
				
				// start watchers
				mNightIdleWatcher.registerBlockingChangedCallback(this);
				mBatteryWatcher.addObserver(this);
				mGpsAvailabilityListener.addObserver(this);

				// Evaluates the watchers' current states right away instead of waiting for their
				// first notification.
				evaluateWatchers();
		    }
		}
		
	}
	
	protected void evaluateWatchers() {
		// Skipped in test mode; the logged label is the EnergyManager's state-machine state while
		// one exists, else TRACKING_MANAGER.
		if (!mTest) {
			getContentResolver().insert(
				EnergyManagerDump.CONTENT_URI, 
				EnergyManagerDump.buildValues(
					mBoundService != null ? mBoundService.mStateMachine.getState().name() : "TRACKING_MANAGER",
					"ATM: " + mIsBound + ", Battery: " + mBatteryWatcher.isActive() + ", NightIdle: " + !mNightIdleWatcher.isNightIdle() + ", GPS Avail:" + mGpsAvailabilityListener.isActive(),
					TimeHelper.currentTimeMillis(),
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("tracking_state", -1),
					BatteryHelper.getBatteryLevel(getApplicationContext())));
		}
		
		// Tracking runs only when the battery watcher is active, it is not night idle and GPS is
		// available; mIsBound ensures the EnergyManager is created once.
		if (mBatteryWatcher.isActive() && !mNightIdleWatcher.isNightIdle() && mGpsAvailabilityListener.isActive()) {
			if (!mIsBound) {
				doBindService();
			}
		} else {
			// Unbinding and the idle notification happen only on a transition from bound, so
			// repeated negative evaluations change nothing further.
			if (mIsBound) { 
				doUnbindService();
				int rest = R.string.idle;
				// The later check wins: with both GPS and battery inactive, the message is
				// idle_battery.
				if (!mGpsAvailabilityListener.isActive()) {
					rest = R.string.idle_gps;
				}
				if (!mBatteryWatcher.isActive()) {
					rest = R.string.idle_battery;
				}
				mNotificationHelper.statusBarForegroundNotification(
						NOTIFICATION_MANAGER_STATE, 
						rest, R.drawable.ic_stat_sleeping, 1000);
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}
	
	@Override
	public void onLowMemory () {
	}
	
	@Override
	public void onDestroy() {
		getContentResolver().insert(
			EnergyManagerDump.CONTENT_URI, 
			EnergyManagerDump.buildValues(
				"ATM",
				"onDestroy",
				TimeHelper.currentTimeMillis(),
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("tracking_state", -1),
				BatteryHelper.getBatteryLevel(getApplicationContext())));

		// Observers are removed and the watchers dropped before unbinding, so battery and GPS
		// changes no longer reach evaluateWatchers.
		if (mBatteryWatcher != null) {
			mBatteryWatcher.deleteObservers();
			mBatteryWatcher = null;
		}
		if (mNightIdleWatcher != null) {
			mNightIdleWatcher.stop();
			mNightIdleWatcher = null;
		}
		if (mGpsAvailabilityListener != null) {
			mGpsAvailabilityListener.deleteObservers();
			mGpsAvailabilityListener = null;
		}
		
		// Does nothing if no EnergyManager was created.
		doUnbindService();

		mModule.provideSharedPreferences().unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);

		mNotificationHelper.stopForeground(NOTIFICATION_MANAGER_STATE, true);
		
		super.onDestroy();
	}

	@Override
	public void onNightIdleChanged() {
		// Entering night idle ends the service with state 6, as in onCreate; leaving it re-runs
		// evaluateWatchers.
		if (mNightIdleWatcher.isNightIdle()) {
			WifiSettingsHelper.setWifiSleepPolicy(getContentResolver(), 0,
					"NightIdle begin, onNightIdleChanged");
			mNotificationHelper.statusBarNotification(NOTIFICATION_MANAGER_STATE,
					R.string.night_idle, R.drawable.ic_stat_sleeping, 1000);
			
			SharedPreferences.Editor editor = mModule.provideSharedPreferences().edit();

			editor.putString("tracking_state_desc", getApplicationContext().getString(R.string.night_idle));
			editor.putInt("tracking_state", 6);
			
			editor.commit();
			
			stopSelf();
		} else {
			evaluateWatchers();
		}
	}
	
	/**
	 * Kept in a field because the same object must be passed to unregister, and SharedPreferences
	 * holds its listeners weakly.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// Only turning tracking off is acted on; turning it back on is not handled here.
			if (key.equals("activity_tracking_enabled")) {
				 if (!prefs.getBoolean("activity_tracking_enabled", true)) {
					stopSelf();
				 }
			}
		}
	};

	@Override
	public void update(Observable arg0, Object arg1) {
		// Both observed watchers report here; the observable and the argument are ignored, and the
		// full decision is recomputed.
		evaluateWatchers();
	}

	protected void doBindService() {
		WifiSettingsHelper.setWifiSleepPolicy(getContentResolver(), 0,
				"EnergyManager starting, doBindService");

		// The EnergyManager is constructed and its onCreate called directly in this process rather
		// than through Android service binding; it shares this service's notification helper.
		mBoundService = new EnergyManager(getApplicationContext());
		mBoundService.setNotificationProvider(mNotificationHelper);

		mBoundService.onCreate();
			
    	mIsBound = true;
	}
	
	protected void doUnbindService() {
		if (mIsBound) {
			// Destroys the EnergyManager first, then records idle state 7 and logs the change.
			mBoundService.onDestroy();
			mBoundService = null;
        	mIsBound = false;
			
			SharedPreferences.Editor editor = mModule.provideSharedPreferences().edit();

			editor.putString("tracking_state_desc", getApplicationContext().getString(R.string.idle));
			editor.putInt("tracking_state", 7);
			
			editor.commit();
			
			getContentResolver().insert(
				EnergyManagerDump.CONTENT_URI,
				EnergyManagerDump.buildValues(
					"Idle",
					"ATM doUnbindService",
					TimeHelper.currentTimeMillis(),
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("tracking_state", -1),
					BatteryHelper.getBatteryLevel(getApplicationContext())));
		}
	}
}
