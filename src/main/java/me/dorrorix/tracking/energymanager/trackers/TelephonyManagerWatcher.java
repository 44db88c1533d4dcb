/*
 * Telephony-specific watcher built on BaseWatcher. onCreate installs a fluctuation listener and a
 * GSM cell-change listener for the scan-based state, and subscribes to signal, cell-location and
 * service-state events; onDestroy unsubscribes. Each change of serving cell queues a GSMCells row
 * and reports a state, and the last service state decides isAllowed. Annotation rows from scans go
 * to GSMWatchersDump.
 */
package me.dorrorix.tracking.energymanager.trackers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import me.dorrorix.tracking.energymanager.listeners.FluctuationWatcher;
import me.dorrorix.tracking.energymanager.listeners.GSMCellChangeWatcher;
import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.energymanager.trackers.model.CellLocationProvider;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.util.ContentResolverHelper;
import me.dorrorix.tracking.util.IManageable;
import me.dorrorix.util.TimeHelper;

public class TelephonyManagerWatcher extends BaseWatcher implements IManageable {

	private static final String TAG = TelephonyManagerWatcher.class.getSimpleName();
	private final TelephonyManager mTelephonyManager;
	private ServiceState mServiceState = null;
	
	public TelephonyManagerWatcher(TelephonyManager telephonyManager, ContentResolver contentResolver, Context context,
			SharedPreferences preferences) {
		super(contentResolver, context, preferences);

		this.mTelephonyManager = telephonyManager;
	}

	/**
	 * super.onCreate must come first because it creates the listener list filled here.
	 */
	public void onCreate() {
		super.onCreate();
		mListeners.add(new FluctuationWatcher(0.0, 0));
		mListeners.add(new GSMCellChangeWatcher());
		mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
				| PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SERVICE_STATE);
	}

	public void onDestroy() {
		super.onDestroy();
		mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		
		// Last valid location seen, used to detect a change of key.
		Cell lastLocation = null;
		
		public void onServiceStateChanged(ServiceState serviceState) {
			// Only stored here; isAllowed reads it.
			mServiceState = serviceState;
		};
		
		public void onSignalStrengthsChanged(SignalStrength asu) {
		};
		
	    public void onCellLocationChanged(CellLocation locationChange) {
			// Null or keyless locations are ignored and do not replace lastLocation.
			if (locationChange == null) {
				return;
			}
	    	
			Cell newLocation = new CellLocationProvider(locationChange);
			if (!newLocation.hasValidKey()) return;

			// A row is inserted for the first valid location and whenever the key differs from the
			// previous one.
			if (lastLocation == null || !newLocation.getKey().equalsIgnoreCase(lastLocation.getKey())) {
		    	ContentValues values = new ContentValues();
		    	values.put("timestamp", TimeHelper.currentTimeMillis());
		    	values.put("time", TimeHelper.getCurrentTimeMillisFormatted());
		    	// Integer.parseInt throws NumberFormatException if the key is not a decimal
		    	// integer within int range.
		    	values.put("lac", Integer.parseInt(newLocation.getKey()));
		    	values.put("active", 99);

				// Unlike BaseWatcher's annotation rows, this insert is not gated by the
				// is_annotating preference, and it relies on mResolver being non-null.
				ContentResolverHelper crh = ContentResolverHelper.getInstance(mResolver);
				crh.addOperation(ContentProviderOperation.newInsert(ActivityContract.GSMCells.CONTENT_URI).withValues(values).build());
				
				// Goes through setState, so the parent callback is notified on each cell change.
				setState(100);
			}
			// Updated on every valid location, whether its key changed or not.
			lastLocation = newLocation;
		}
	};

	@Override
	protected Uri getContentUri() {
		return ActivityContract.GSMWatchersDump.CONTENT_URI;
	}
	
	/**
	 * True before any service state arrives. Afterwards it is false only when the phone is out of
	 * service or powered off, so emergency-only still counts as allowed.
	 */
	protected boolean isAllowed() {
		return mServiceState == null || (mServiceState.getState() != ServiceState.STATE_OUT_OF_SERVICE 
				&& mServiceState.getState() != ServiceState.STATE_POWER_OFF);
	}

}
