/*
 * CountDownTimer that records a stop flag: stop cancels the countdown and then sets the flag,
 * stopped reads it, and setStopped overwrites it.
 */
package me.dorrorix.tracking.util;

import android.os.CountDownTimer;

// this class allows to "hard stop" a countdowntimer
public abstract class StoppableCountDownTimer extends CountDownTimer {
	private boolean stop = false;
	
	public StoppableCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	public void stop() {
		cancel();
		
		stop = true;
	}
	
	public boolean stopped() {
		return stop;
	}
	
	public void setStopped(boolean stopped) {
		stop = stopped;
	}
}
