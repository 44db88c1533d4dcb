/*
 * Wraps WifiManager so callers can run Wi-Fi scans and receive the results through a single
 * ScanResultAvailableCallback. onStartTracking registers the broadcast receiver, holds a scan-only
 * WifiLock, switches Wi-Fi on and marks the provider as running. requestUpdate starts a scan only
 * while running, and the receiver hands each result list to whichever callback is set at that
 * moment. onStopTracking releases and drops the lock and unregisters the receiver, so the next
 * start creates a fresh lock.
 */
package me.dorrorix.challenges.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import me.dorrorix.util.TimeHelper;

public class WifiManagerProvider {

	protected String TAG = WifiManagerProvider.class.getSimpleName();
	
	private final WifiManager mWifiManager;
	private final Context mContext;

	private WifiManager.WifiLock mWifiLock;

	private ScanResultAvailableCallback mCallback;

	private List<ScanResult> mScanResults;

	private boolean running = false;
	private long timestamp;
	public WifiManagerProvider(WifiManager wifiManager, Context context) {
		mWifiManager = wifiManager;
		mContext = context;
	}

	BroadcastReceiver mWifiScanResultReceiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// Results are passed on for every scan broadcast, whether or not this provider
				// requested that scan.
				mScanResults = mWifiManager.getScanResults();
				if (timestamp > 40000 && mWifiLock.isHeld())
					mWifiLock.release();
				timestamp = TimeHelper.currentTimeMillis();
				if(mCallback != null) {
				mCallback.onScanResultAvailable(mScanResults);
				}
			}
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent
						.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				// Turn wifi back on when it gets disabled
				if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
					turnOnWifi();
				}

			}
		}
	};

	public void setScanResultAvailableCallback(ScanResultAvailableCallback callback) {
		mCallback = callback;
	}

	public boolean requestUpdate() {
		boolean res = false;
		// Before onStartTracking, or after onStopTracking, this returns false without touching the
		// lock, which is null at those times.
		if (running) {
			if (!mWifiManager.isWifiEnabled())
				turnOnWifi();
			// Reacquires the lock in case the receiver released it since the last scan.
			if (!mWifiLock.isHeld()) {
				mWifiLock.acquire();
			}
			res = mWifiManager.startScan();
		}
		
		return res;
	}

	public void onStartTracking() {
		mContext.registerReceiver(mWifiScanResultReceiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		mContext.registerReceiver(mWifiScanResultReceiver, new IntentFilter(
				WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
		// The lock is created here on demand because onStopTracking sets it to null.
		if (mWifiLock == null) {
			mWifiLock = mWifiManager.createWifiLock(
					WifiManager.WIFI_MODE_SCAN_ONLY, TAG);
		}
		if (!mWifiLock.isHeld()) {
			mWifiLock.acquire();
		}
		turnOnWifi();
		running = true;
	}

	/**
	 * Unregisters the receiver only if onStartTracking registered it and tracking is still
	 * running.
	 */
	public void onStopTracking() {
		// The flag is read before it is cleared, so a second call in a row skips
		// unregisterReceiver, which throws for a receiver that is no longer registered.
		boolean wasRunning = running;
		running = false;

		if (mWifiLock != null) {
			if (mWifiLock.isHeld()) {
				mWifiLock.release();
			}
			mWifiLock = null;
		}
		if (wasRunning) {
			mContext.unregisterReceiver(mWifiScanResultReceiver);
		}
	}

	protected void turnOnWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public interface ScanResultAvailableCallback {
		public void onScanResultAvailable(List<ScanResult> lstScanResults);
	}
}
