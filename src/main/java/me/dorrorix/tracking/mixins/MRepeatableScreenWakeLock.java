/*
 * Keeps the CPU awake with a partial wake lock from onCreate until onDestroy. acquire swaps it for
 * a screen-dim lock that turns the screen on, but only while the screen is off as reported by the
 * SCREEN_OFF and SCREEN_ON broadcast receivers. release drops the screen lock and takes a partial
 * lock again.
 */
package me.dorrorix.tracking.mixins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import me.dorrorix.tracking.util.IManageable;

public class MRepeatableScreenWakeLock implements IManageable, IRepeatableScreenWakeLockProvider {
    protected static final String TAG = MRepeatableScreenWakeLock.class.getSimpleName();
	private final PowerManager mPowerManager;
	private final Context mParent;

	/**
	 * Starts true, so acquire does nothing until a SCREEN_OFF broadcast has arrived.
	 */
	public boolean isScreenOn = true;
    private PowerManager.WakeLock mPartialWakeLock = null;
    private PowerManager.WakeLock mScreenWakeLock = null;
	
	public MRepeatableScreenWakeLock(Context parent, PowerManager powerManager) {
		this.mParent = parent;
		this.mPowerManager = powerManager;
	}
	
	BroadcastReceiver mReceiverScreenOff = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isScreenOn = false;
		}
	};
	
	BroadcastReceiver mReceiverScreenOn = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isScreenOn = true;
		}
	};
	
	@Override
	public void onCreate() {
        mPartialWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, 
        		"Dorrorix" );
       	mPartialWakeLock.acquire();
       	
		IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
		mParent.registerReceiver(mReceiverScreenOff, intentFilter);
		
		intentFilter = new IntentFilter("android.intent.action.SCREEN_ON");
		mParent.registerReceiver(mReceiverScreenOn, intentFilter);
	}

	@Override
	public void onDestroy() {
	    // Must follow onCreate, since unregisterReceiver throws IllegalArgumentException for a
	    // receiver that was never registered.
	    mParent.unregisterReceiver(mReceiverScreenOff);
	    mParent.unregisterReceiver(mReceiverScreenOn);
	    
		if (mScreenWakeLock != null && mScreenWakeLock.isHeld()) {
			mScreenWakeLock.release();
		}
    	if (mPartialWakeLock != null && mPartialWakeLock.isHeld()) {
    		mPartialWakeLock.release();
    	}
	}
	
	@Override
	public void acquire() {
    	if (!isScreenOn) {
    		// The partial lock is dropped first, so only the screen lock is held while the screen
    		// is forced on.
    		if (mPartialWakeLock != null && mPartialWakeLock.isHeld()) {
    			mPartialWakeLock.release();
    		}
        	
        	// A new lock is made only when none is held, so repeated acquire calls while the
        	// screen is off take no extra locks.
        	if (mScreenWakeLock == null || !mScreenWakeLock.isHeld()) {
	        	// ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment of acquiring, not only
	        	// keeping it on.
	        	mScreenWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "GenerateUserActivity");
	        	mScreenWakeLock.acquire();
        	}
    	}
	}
	
	@Override
	public void release() {
		if (mScreenWakeLock != null && mScreenWakeLock.isHeld()) {
			mScreenWakeLock.release();
		}
		// Replaces the partial lock that acquire released, so the CPU stays awake after the screen
		// lock goes.
		if (mPartialWakeLock == null || !mPartialWakeLock.isHeld()) {
	    	mPartialWakeLock  = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Dorrorix");
	    	mPartialWakeLock.acquire();
		}
	}
}
