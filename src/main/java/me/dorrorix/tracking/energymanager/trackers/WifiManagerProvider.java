/*
 * Turns wifi scan results into Cell objects for the location tracker, and can also record each
 * scan in a content provider. onStartTracking registers the broadcast receiver, takes a scan-only
 * wifi lock and tries to turn wifi on. requestUpdate then starts a scan. The receiver keeps the
 * results in tmpScanResults and tells the listener, which calls getUpdateResult to convert and
 * optionally store them. Both wifi-state broadcasts and requestUpdate go through turnOnWifi, which
 * posts or cancels notification id 1; onStopTracking releases the lock and unregisters the
 * receiver.
 */
package me.dorrorix.tracking.energymanager.trackers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import me.dorrorix.provider.models.WifiScan;
import me.dorrorix.tracking.R;
import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.energymanager.trackers.model.ScanResultProvider;
import me.dorrorix.tracking.energymanager.trackers.model.WifiInfoProvider;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.util.TimeHelper;

/**
 * WifiManagerProvider collects the wifi networks that are in the coverage
 * and provides them as cells to the location tracker.
 */
public class WifiManagerProvider implements CellLocationTracker.ILocationTrackerProvides {

    /**
     * Also used as the tag of the wifi lock created in onStartTracking.
     */
    protected String TAG = WifiManagerProvider.class.getSimpleName();
    private final PowerManager mPowerManager;

    /**
     * Time of the latest scan-result broadcast, or construction time before the first one; used
     * for the lock-release gap and stored with each recorded scan action.
     */
    private long timestamp = TimeHelper.currentTimeMillis();
    private CellLocationTracker.ILocationTrackerCallback mLocationTrackerListener;
    private final WifiManager mWifiManager;
    private final NotificationManager mNotificationManager;
    private final Context mContext;
    private final ContentResolver mContentResolver;
    /**
     * Created in onStartTracking and set to null in onStopTracking, so it exists only while
     * tracking.
     */
    private WifiManager.WifiLock mWifiLock;

    /**
     * Latest results from the receiver, replaced on every scan broadcast; stays null until the
     * first one arrives.
     */
    private List<ScanResult> tmpScanResults;
    private final SharedPreferences mPreferences;
    /**
     * One receiver serves every action registered in onStartTracking, so each action is checked
     * separately by name.
     */
    BroadcastReceiver mWifiScanResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                tmpScanResults = mWifiManager.getScanResults();
                // release the lock if no scan result arrived for a while
                if ((TimeHelper.currentTimeMillis() - timestamp > 40000L) &&
                        (mWifiLock != null && mWifiLock.isHeld())) {
                    mWifiLock.release();
                }
                // Updated only after the gap check, so the check measures the time between two
                // scan broadcasts; a gap of 45000 ms is over 40000, so a held lock is released.
                timestamp = TimeHelper.currentTimeMillis();
                if (mLocationTrackerListener != null)
                    mLocationTrackerListener.onLocationUpdateAvailable(TimeHelper.currentTimeMillis());
            }
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // The -1 default matches no case, so an intent without the extra is ignored.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        // Wifi turned off during tracking: turnOnWifi either re-enables it or asks
                        // the user, as preferences allow.
                        turnOnWifi();
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        // Removes the wifi notification that turnOnWifi posts under the same id 1.
                        mNotificationManager.cancel(1);
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        break;
                }
            }

        }
    };
    /**
     * -1 means no request was ever shown, so the first elapsed-time check in turnOnWifi is far
     * above an hour.
     */
    private long mLastNotificationShownTime = -1;


    public WifiManagerProvider(WifiManager mWifiManager, Context context, NotificationManager notificationService,
                               ContentResolver contentResolver, PowerManager powerMgr) {
        this.mWifiManager = mWifiManager;
        this.mNotificationManager = notificationService;
        this.mContext = context;
        this.mContentResolver = contentResolver;
        this.mPowerManager = powerMgr;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

    }

    /**
     * Wifi requestUpdate
     *
     * @return true if the wifi scan was started
     */
    @Override
    public boolean requestUpdate() {

        if (!mWifiManager.isWifiEnabled()) {
            turnOnWifi();
        }
        // Needs onStartTracking to have run first, because mWifiLock is only created there.
        if (!mWifiLock.isHeld())
            mWifiLock.acquire();
        // Only reports whether the scan started; the results arrive later through the receiver and
        // the listener callback.
        return mWifiManager.startScan();
    }

    @Override
    public List<Cell> getUpdateResult() {
        // With no broadcast yet, this yields an empty cell list and a recorded action with no wifi
        // rows.
        if (tmpScanResults == null) {
            tmpScanResults = new ArrayList<ScanResult>();
        }
        List<Cell> result = new ArrayList<Cell>(tmpScanResults.size());
        // These two preference values are stored on the scan action and on every wifi row of the
        // batch.
        int preferenceValue = mPreferences.getInt("activity_type", 0);
        int stateValue = mPreferences.getInt("tracking_state", -1);
        for (ScanResult info : tmpScanResults) {
            result.add(new ScanResultProvider(info));
        }
        // Results go to the content provider only while "is_annotating" is set; the returned cells
        // do not depend on it.
        if ((mPreferences.getBoolean("is_annotating", false))) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // The scan action must be operation 0, because each wifi row's back reference points
            // to index 0.
            operations.add(ContentProviderOperation
                    .newInsert(ActivityContract.WifiScanAction.CONTENT_URI)
                    .withValues(ActivityContract.WifiScanAction.buildValues(timestamp, preferenceValue, stateValue, this.mPowerManager.isScreenOn())).build());
            for (ScanResult info : tmpScanResults) {
                if (mContentResolver != null) {
                    ContentValues values = WifiScan.buildValues(info, preferenceValue, stateValue);
                    operations.add(ContentProviderOperation
                            .newInsert(WifiScan.CONTENT_URI)
                            .withValues(values)
                            .withValueBackReference("scan_action_id", 0).build());

                }
            }
            try {

                // Failures are only printed, and the converted cells are still returned.
                mContentResolver.applyBatch("me.dorrorix.tracking.provider", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    @Override
    public Cell getActiveCell() {
        if (mWifiManager.getConnectionInfo() != null) {
            Cell cell = new WifiInfoProvider(mWifiManager.getConnectionInfo());
            // A connection without a BSSID keeps the unknown key, so null is returned instead of
            // an invalid cell.
            if (cell.hasValidKey())
                return cell;
        }
        return null;
    }

    @Override
    public void setOnLocationUpdateAvailable(CellLocationTracker.ILocationTrackerCallback listener) {
        mLocationTrackerListener = listener;
    }

    @Override
    public void onStartTracking() {
        // Each action is registered with its own filter on the same receiver; one
        // unregisterReceiver call in onStopTracking removes them all.
        mContext.registerReceiver(this.mWifiScanResultReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mContext.registerReceiver(this.mWifiScanResultReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        mContext.registerReceiver(this.mWifiScanResultReceiver, new IntentFilter(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
        // The lock is created once per tracking session and reused if it already exists.
        if (mWifiLock == null) {
            mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, TAG);
        }
        if (!mWifiLock.isHeld()) {

            mWifiLock.acquire();
        }
        turnOnWifi();

    }

    @Override
    public void onStopTracking() {
        if (mWifiLock != null) {
            if (mWifiLock.isHeld())
                mWifiLock.release();
            mWifiLock = null;
        }
        mContext.unregisterReceiver(mWifiScanResultReceiver);
    }

    /**
     * If wifi is on, it clears notification 1. If wifi is off and "autostart_wifi" is true, it
     * enables wifi and says so. If wifi is off and the key exists as false with notifications
     * turned off, it does nothing. Otherwise it asks the user, at most once an hour.
     */
    protected void turnOnWifi() {
        boolean autoEnabled = mPreferences.contains("autostart_wifi");
        boolean wifiEnable = mPreferences.getBoolean("autostart_wifi", false);
        boolean force = mPreferences.getBoolean("notifications_enabled", true);
        if (!mWifiManager.isWifiEnabled()) {
            // Example: a request shown at time T suppresses further ones when called at T+30 min,
            // but at T+61 min the elapsed time exceeds INTERVAL_HOUR and a new request is shown.
            if (wifiEnable || (autoEnabled && !force) || (System.currentTimeMillis() - mLastNotificationShownTime) <= AlarmManager.INTERVAL_HOUR) {
                if (wifiEnable) {
                    mWifiManager.setWifiEnabled(true);
                    Notification notification = new Notification(R.drawable.icon, mContext.getString(R.string.wifi_turning_on), System.currentTimeMillis());
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Tapping this notification opens the activity for the
                    // "me.dorrorix.PREFERENCES" action.
                    notification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.wifi_turning_on), PendingIntent.getActivity(mContext, 0, new Intent("me.dorrorix.PREFERENCES"), 0));
                    mNotificationManager.notify(1, notification);
                }

            } else {
                // Recorded before posting, which starts the one-hour quiet period checked above.
                mLastNotificationShownTime = System.currentTimeMillis();
                //ask the user to turn on wifi
                Notification notification = new Notification(R.drawable.icon, mContext.getString(R.string.wifi_autostart_request), System.currentTimeMillis());
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name),
                        mContext.getString(R.string.wifi_autostart_request), PendingIntent.getActivity(mContext, 0, new Intent(Settings.ACTION_WIFI_SETTINGS), 0));
                mNotificationManager.notify(1, notification);
            }


        } else {
            // Wifi is already on, so any pending request or turning-on notice is removed.
            mNotificationManager.cancel(1);
        }
    }
}
