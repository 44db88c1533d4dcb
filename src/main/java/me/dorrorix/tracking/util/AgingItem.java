/*
 * Mutable holder that pairs a value with an age, counted up by incAge, and a timeout, counted down
 * by decTimeout. decTimeout returns true only once the timeout drops below zero, so a timeout of
 * exactly 0 is still live.
 */
package me.dorrorix.tracking.util;

public class AgingItem<T> {
	public AgingItem(T value, long timeout) {
		mValue = value;
		mTimeout = timeout;
	}
	
	public AgingItem() {
		this(null, 0);
	}
	
	T mValue;
	long mAge = 0;
	long mTimeout;
	
	public T getValue() {
		return mValue;
	}
	
	public long getAge() {
		return mAge;
	}
	
	public long getTimeout() {
		return mTimeout;
	}
	
	public void setValue(T value) {
		mValue = value;
	}
	
	public void setTimeout(long timeout) {
		mTimeout = timeout;
	}
	
	public boolean decTimeout(long time_since_last_update) {
		mTimeout -= time_since_last_update;
		return mTimeout < 0;
	}
	
	public void incAge(long time_since_last_update) {
		mAge += time_since_last_update;
	}
}
