/*
 * Runs a Handler on its own Looper thread. onCreate starts the thread once; the thread creates the
 * Handler under the object lock, calls the callback on that thread, then loops. onDestroy quits
 * the looper and interrupts the thread. getHandler returns null until the thread has created the
 * Handler. The shared lock and the interrupt check cover onDestroy running before the Handler
 * exists.
 */
package me.dorrorix.tracking.mixins;

import android.os.Handler;
import android.os.Looper;

public class ThreadedHandler implements IThreadedHandler {
	private IThreadedHandlerCallback mParent;
	private volatile Thread mRunner;
	private Handler mHandler;
	
	public interface IThreadedHandlerCallback {
		public void onHandlerInitialized();
	}
	
	public ThreadedHandler() {
	}

	@Override
	public void setCallback(IThreadedHandlerCallback parent) {
		mParent = parent;
	}
	
	@Override
	public void onCreate() {
		startThread();
	}

	@Override
	public void onDestroy() {
		stopThread();
	}

	private synchronized void startThread()
	{
	    if (mRunner == null) {
	    	mRunner = new Thread(new Runnable() {
				
				@Override
				public void run() {
					Looper.prepare();
					synchronized (ThreadedHandler.this) {
						mHandler = new Handler();
						if (Thread.currentThread().isInterrupted()) {
							// onDestroy() already ran, so the loop below returns at once.
							Looper.myLooper().quit();
						}
					}
					if (mParent != null) {
						mParent.onHandlerInitialized();
					}
					Looper.loop();
				}
			}, "MThreadedHandler");
	    	mRunner.start();
	    }
	}
	
	private synchronized void stopThread() {
        // Before the worker thread has created mHandler, the interrupt below makes it quit.
        if (mHandler != null) {
            mHandler.getLooper().quit();
        }
        if(mRunner != null) {
            mRunner.interrupt();
        }
    }

	@Override
	public Handler getHandler() {
		return mHandler;
	}
}
