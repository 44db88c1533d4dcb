/*
 * IThreadedHandler that creates its Handler on the thread calling onCreate, which needs a Looper
 * there, then notifies the callback; onDestroy only drops the reference.
 */
package me.dorrorix.tracking.mixins;

import android.os.Handler;

public class SimpleHandler implements IThreadedHandler {
	private ThreadedHandler.IThreadedHandlerCallback mParent;
	private Handler mHandler;
	
	@Override
	public void onCreate() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
		if (mParent != null) {
			mParent.onHandlerInitialized();
		}
	}

	@Override
	public void onDestroy() {
		mHandler = null;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void setCallback(ThreadedHandler.IThreadedHandlerCallback parent) {
		mParent = parent;
	}
}
