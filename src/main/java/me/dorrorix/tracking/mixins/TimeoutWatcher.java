/*
 * One-shot timeout on a Handler: acquire posts the runnable after a delay unless one is already
 * pending, release cancels it, and reset restarts the full timeout. After firing, the callback
 * runs and the watcher is released for reuse. The two-argument constructor needs a Looper on the
 * calling thread.
 */
package me.dorrorix.tracking.mixins;

import android.os.Handler;

public class TimeoutWatcher {
	private boolean acquired = false;
	private final ITimeoutWatcherCallback mParent;
	private final int mTimeoutMillis;
	private final android.os.Handler mHandler;
	Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			mParent.onTimeoutExpired();
			// Runs after the callback, so an acquire made inside onTimeoutExpired is undone: its
			// post is removed and the flag cleared.
			release();
		}
	};
	
	public interface ITimeoutWatcherCallback {
		void onTimeoutExpired();
	}
	
	public TimeoutWatcher(int timeoutMillis, ITimeoutWatcherCallback parent) {
		mHandler = new android.os.Handler();
		mTimeoutMillis = timeoutMillis;
		mParent = parent;
	}

	public TimeoutWatcher(android.os.Handler handler, int timeoutMillis, ITimeoutWatcherCallback parent) {
		mTimeoutMillis = timeoutMillis;
		mParent = parent;
		mHandler = handler;
	}
	
	public void acquire(int delay) {
		if (!acquired) {
			mHandler.postDelayed(timeoutRunnable, delay);
			acquired = true;
		}
	}
	
	public void acquire() {
		acquire(mTimeoutMillis);
	}

	public void reset() {
		release();
		acquire();
	}
	
	public void release() {
		mHandler.removeCallbacks(timeoutRunnable);
		acquired = false;
	}
	
	public boolean isAcquired() {
		return acquired;
	}
}
