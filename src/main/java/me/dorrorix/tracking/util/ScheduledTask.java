/*
 * Runs an ITask repeatedly on a dedicated thread named LocationTracker that owns its own Looper.
 * start creates the thread only once; the thread builds a Handler and posts trackingTask at once.
 * Each run reposts itself period milliseconds after invoke returns, so every interval also
 * includes the task's own run time. stop removes the pending post and quits the looper.
 */
package me.dorrorix.tracking.util;

import android.os.Handler;
import android.os.Looper;

public class ScheduledTask {
    private volatile Thread runner;
    private Handler reportHandler;
    private boolean stopRequested;
    private final int period;
    private final ITask task; 

    private final Runnable trackingTask = new Runnable() {
        @Override
        public void run() {
        	task.invoke();
        	
            reportHandler.postDelayed(trackingTask, period);
        }
    };
    
    public ScheduledTask(final ITask task, final int period) {
    	this.task = task;
    	this.period = period;
    }
    
	public void start() {
		startThread();
	}
	
	public void stop() {
		stopThread();
	}

    private synchronized void startThread() {
        if (runner == null) {
            runner = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    // Shares the instance lock with stopThread, so a stop either finds
                    // reportHandler set and quits the looper, or sets stopRequested first, and
                    // then the thread returns here.
                    synchronized (ScheduledTask.this) {
                        if (stopRequested) {
                            return;
                        }
                        reportHandler = new Handler();

                        reportHandler.postDelayed(trackingTask, 0);
                    }
                    
                    Looper.loop();
                }
            }, "LocationTracker");
            runner.start();

         }
     }

    /**
     * runner is never reset to null, so this instance cannot be started again after stop.
     * reportHandler may still be null if stop comes right after start; the runner then exits before looping.
     */
    private synchronized void stopThread() {
        if (runner != null) {
            if (reportHandler != null) {
                reportHandler.removeCallbacks(trackingTask);
                reportHandler.getLooper().quit();
            } else {
                stopRequested = true;
            }
            runner.interrupt();
        }
     }
}
