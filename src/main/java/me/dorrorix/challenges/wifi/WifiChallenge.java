/*
 * Runs a Wi-Fi signal challenge: it picks an access point whose signal is stronger than -90 dBm
 * and saves its BSSID and level in SharedPreferences. It then scans every two seconds and reports
 * progress as that signal changes, until the access point is missing from three scans in a row.
 * Scans go through a WifiManagerProvider, and each phase installs its own scan-result callback on
 * it, so only one phase listens at a time. checkChallengeAvailable and setUpChallenge run a single
 * scan and stop tracking on the first result. startTracking starts the repeating loop and does
 * nothing until a challenge is set up or restored from preferences.
 */
package me.dorrorix.challenges.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.List;

public class WifiChallenge {
	private static final String WIFI_CHALLENGE_AVAILABLE = "wifi_challenge_available";
	private static final String WIFI_CHALLENGE_BSSID = "wifi_challenge_bssid";
	private static final String WIFI_CHALLENGE_LEVEL = "wifi_challenge_level";
	private static final String LEFT_STRING = "";

	private boolean isSetup = false;

	private final Context mContext;
	private final Handler mHandler;
	private final WifiManagerProvider mWifiProvider;

	private final SharedPreferences mSharedPrefereces;
	/**
	 * Requests a scan and then reposts itself two seconds later, so once posted it keeps scanning
	 * until stopTracking removes it from the handler.
	 */
	private final Runnable mUpdateTask = new Runnable() {
		@Override
		public void run() {
			mWifiProvider.requestUpdate();
			mHandler.postDelayed(this, 2000);
		}
	};
	protected String mBSSID;
	protected int mLevel;
	private WifiChallengeCallback mCallback;
	/**
	 * Count of consecutive scans in which the saved BSSID was not seen; it goes back to zero
	 * whenever that BSSID reappears.
	 */
	protected int mFound = 0;

	public WifiChallenge(Context context, Handler handler,
			SharedPreferences prefs) {
		mContext = context;
		mHandler = handler;
		mSharedPrefereces = prefs;
		mWifiProvider = new WifiManagerProvider((WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE), mContext);

		// Restores a challenge saved by setPreferences; when none is saved, mBSSID stays null and
		// mLevel stays 0.
		isSetup = mSharedPrefereces.getBoolean(WIFI_CHALLENGE_AVAILABLE, false);
		if (isSetup) {
			mBSSID = mSharedPrefereces.getString(WIFI_CHALLENGE_BSSID, null);
			mLevel = mSharedPrefereces.getInt(WIFI_CHALLENGE_LEVEL, -100);
		}
	}

	public void setWifiChallengeCallback(WifiChallengeCallback callback) {
		mCallback = callback;
	}

	public void checkChallengeAvailable() {
		mWifiProvider
				.setScanResultAvailableCallback(new WifiManagerProvider.ScanResultAvailableCallback() {

					@Override
					public void onScanResultAvailable(
							List<ScanResult> lstScanResults) {
						// The callback is one-shot: it detaches itself and stops tracking before
						// it reads the results, so later scan broadcasts do not reach it.
						mWifiProvider.setScanResultAvailableCallback(null);
						mWifiProvider.onStopTracking();
						if (lstScanResults != null) {
							for (ScanResult scanResult : lstScanResults) {
								// Takes the first result in list order that is stronger than -90
								// dBm, so -85 qualifies and -90 does not; nothing is saved in this
								// path.
								if (scanResult.level > -90) {

									if (mCallback != null) {
										mCallback.onChallengeAvailable(
												scanResult.level,
												scanResult.BSSID,
												scanResult.SSID);
									}
									return;
								}
							}
						}
						if (mCallback != null) {
							mCallback.onChallengeUnavailable();
						}
					}
				});
		// Tracking must start before requestUpdate, because the provider only starts scans while
		// it is running.
		mWifiProvider.onStartTracking();
		mWifiProvider.requestUpdate();
	}

	public void setUpChallenge(boolean reset) {
		// With a saved challenge and reset false, no scan runs and the stored level and BSSID are
		// passed straight to the callback.
		if (!isSetup || reset) {
			mWifiProvider
					.setScanResultAvailableCallback(new WifiManagerProvider.ScanResultAvailableCallback() {

						@Override
						public void onScanResultAvailable(
								List<ScanResult> lstScanResults) {
							mWifiProvider.setScanResultAvailableCallback(null);
							mWifiProvider.onStopTracking();
							if (lstScanResults != null) {
								for (ScanResult scanResult : lstScanResults) {
									// Results with an empty BSSID are skipped here, because the
									// saved BSSID is what tracking later matches against.
									if (scanResult.BSSID.length() > 0
											&& scanResult.level > -90) {
										setPreferences(true, scanResult.BSSID,
												scanResult.level);
										isSetup = true;
										mBSSID = scanResult.BSSID;
										mLevel = scanResult.level;

										if (mCallback != null) {
											mCallback.onChallengeAvailable(
													scanResult.level, mBSSID,
													scanResult.SSID);
										}
										return;
									}
								}
							}
							if (mCallback != null) {
								mCallback.onChallengeUnavailable();
							}
						}
					});
			mWifiProvider.onStartTracking();
			mWifiProvider.requestUpdate();
		} else {
			if (mCallback != null) {
				mCallback.onChallengeAvailable(mLevel, mBSSID, LEFT_STRING);
			}
		}
	}

	private void setPreferences(boolean value, String bssid, int level) {
		SharedPreferences.Editor editor = mSharedPrefereces.edit();
		editor.putBoolean(WIFI_CHALLENGE_AVAILABLE, value);
		editor.putString(WIFI_CHALLENGE_BSSID, bssid);
		editor.putInt(WIFI_CHALLENGE_LEVEL, level);
		editor.commit();
	}

	public void cancelChallenge() {
		// Clears the saved state so that a WifiChallenge built later from these preferences starts
		// unset; it does not touch the scan loop, which stopTracking ends.
		setPreferences(false, LEFT_STRING, -100);
		isSetup = false;
		mBSSID = null;
	}

	public void startTracking() {
		// Posting the update task runs the first scan right away, and the task then repeats every
		// two seconds.
		if (isSetup) {
			mWifiProvider.setScanResultAvailableCallback(mScanResultCallback);
			mWifiProvider.onStartTracking();
			mHandler.post(mUpdateTask);
		}
	}

	public void stopTracking() {
		mHandler.removeCallbacks(mUpdateTask);
		mWifiProvider.onStopTracking();
		mWifiProvider.setScanResultAvailableCallback(null);
	}

	protected void notifyProgressChange(int level) {
		if (mCallback != null) {
			// Cap the signal level at -50 dBm before mapping it to progress
			if (level > -50) {
				level = -50;
			}
			// Maps dBm to progress as -2 * level - 100: -50 or stronger gives 0, -75 gives 50 and
			// -100 gives 100, so progress rises as the signal weakens.
			level *= (-2);
			level -= 100;
			
			mCallback.onProgressChange(level, LEFT_STRING);
		}
	}

	WifiManagerProvider.ScanResultAvailableCallback mScanResultCallback = new WifiManagerProvider.ScanResultAvailableCallback() {

		@Override
		public void onScanResultAvailable(List<ScanResult> lstScanResults) {
			ScanResult scanResult;
			if (lstScanResults != null) {
				for (ScanResult result : lstScanResults) {
					// Only the saved BSSID matters; a match reports progress and resets the miss
					// counter.
					if (result.BSSID.equals(mBSSID)) {
						scanResult = result;
						notifyProgressChange(scanResult.level);
						mFound = 0;
						return;
					}
				}
			}
			// After three consecutive scans without the BSSID (mFound reaches 3), the challenge
			// counts as completed and scanning stops.
			mFound++;
			if(mFound > 2) {
				if (mCallback != null) {
					mCallback.onChallengeCompleted();
				}
				stopTracking();
			}
		}
	};

	public interface WifiChallengeCallback {
		public void onProgressChange(int progress, String line1);

		public void onChallengeAvailable(int level, String bssid, String line1);

		public void onChallengeUnavailable();

		public void onChallengeCompleted();
	}
}
