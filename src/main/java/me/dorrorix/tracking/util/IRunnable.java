/*
 * Contract for components that can be started, stopped and asked whether they are running.
 */
package me.dorrorix.tracking.util;

public abstract interface IRunnable {
	public abstract void start();
	
	public abstract void stop();
	
	public abstract boolean isRunning();
}
