/*
 * Builds the Android system services and tracking components that EnergyManager wires together,
 * all from one Context. Components that run on the worker thread take their Handler from the
 * provider set through setHandlerProvider, so that provider must be set, and return a live
 * Handler, before provideGpsUpdater or provideWifiLocationTracker is called. Plain provide methods
 * build a new instance on each call, while the Singleton variants cache the first instance in a
 * field and return it afterwards.
 */
package me.dorrorix.tracking.energymanager;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import me.dorrorix.tracking.energymanager.trackers.BaseWatcher;
import me.dorrorix.tracking.energymanager.trackers.CellLocationTracker;
import me.dorrorix.tracking.energymanager.trackers.ICellLocationTracker;
import me.dorrorix.tracking.energymanager.trackers.WifiManagerProvider;
import me.dorrorix.tracking.energymanager.trackers.WifiWatcher;
import me.dorrorix.tracking.mixins.IThreadedHandler;
import me.dorrorix.tracking.mixins.ThreadedHandler;
import me.dorrorix.tracking.trackingmanager.ITrackingManager;
import me.dorrorix.tracking.trackingmanager.TrackingManager;
import me.dorrorix.tracking.trackingmanager.locationtracker.GpsDataUpdater;
import me.dorrorix.tracking.util.IProvider;

public class EnergyManagerModule {
    protected Context mContext;
    /**
     * In EnergyManager this is the manager itself, which yields null until its handler thread
     * exists.
     */
    protected IProvider<Handler> mHandlerProvider;

    private IThreadedHandler mThreadedHandler;
    private ITrackingManager mTrackingManager;

    private BaseWatcher mWifiWatcher;
    private CellLocationTracker.ILocationTrackerProvides mWifiManagerProvider;
    private ICellLocationTracker mWifiLocationTracker;

    public EnergyManagerModule(Context context) {
        mContext = context;
    }

    public void setHandlerProvider(IProvider<Handler> handlerProvider) {
        mHandlerProvider = handlerProvider;
    }

    /**
     * Not cached, so each call yields a separate thread wrapper.
     */
    public IThreadedHandler provideThreadedHandler() {
        return new ThreadedHandler();
    }

    public Handler provideHandler() {
        return mHandlerProvider.get();
    }

    public Context provideContext() {
        return mContext;
    }

    public LocationManager provideLocationManager() {
        return (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public WifiManager provideWifiManager() {
        return (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public NotificationManager providNotificationManager() {
        return (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public PowerManager providePowerManager() {
        return (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
    }

    public ContentResolver provideContentResolver() {
        return mContext.getContentResolver();
    }

    public SharedPreferences provideSharedPreferences() { return PreferenceManager.getDefaultSharedPreferences(mContext); }

    public ITrackingManager provideTrackingManager() {
        return new TrackingManager(
                provideContext(),
                provideLocationManager(),
                provideContentResolver()
        );
    }

    /**
     * Cached, unlike provideTrackingManager, which builds a new instance each call and is the one
     * EnergyManager uses.
     */
    public ITrackingManager provideTrackingManagerSingleton() {
        if (mTrackingManager == null) mTrackingManager = provideTrackingManager();
        return mTrackingManager;
    }

    public GpsDataUpdater provideGpsUpdater() {
        // The Handler is read once at construction, so calling this before the handler thread
        // exists passes null.
        return new GpsDataUpdater(provideContext(), mHandlerProvider.get());
    }

    public ICellLocationTracker provideWifiLocationTracker() {
        return new CellLocationTracker(
                provideWifiManagerProvider(),
                mHandlerProvider.get()
        );
    }

    public ICellLocationTracker provideWifiLocationTrackerSingleton() {
        if (mWifiLocationTracker == null) mWifiLocationTracker = provideWifiLocationTracker();
        return mWifiLocationTracker;
    }

    /**
     * Bundles the WiFi, notification, content and power services that the tracker needs into one
     * provider object.
     */
    public CellLocationTracker.ILocationTrackerProvides provideWifiManagerProvider() {
        return new WifiManagerProvider(
                provideWifiManager(),
                provideContext(),
                providNotificationManager(),
                provideContentResolver(),
                providePowerManager());
    }

    public CellLocationTracker.ILocationTrackerProvides provideWifiManagerProviderSingleton() {
        if (mWifiManagerProvider == null) mWifiManagerProvider = provideWifiManagerProvider();
        return mWifiManagerProvider;
    }

    public BaseWatcher provideWifiWatcherSingleton() {
        if (mWifiWatcher == null) mWifiWatcher = provideWifiWatcher();
        return mWifiWatcher;
    }

    /**
     * Each call builds a new watcher from the content resolver, context and default shared
     * preferences.
     */
    public BaseWatcher provideWifiWatcher() {
        return new WifiWatcher(provideContentResolver(),
                provideContext(),
                provideSharedPreferences());
    }
}
