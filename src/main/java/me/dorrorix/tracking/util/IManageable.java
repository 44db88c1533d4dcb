/*
 * Contract for objects that receive an onCreate setup call and an onDestroy teardown call.
 */
package me.dorrorix.tracking.util;

public abstract interface IManageable {
	public abstract void onCreate();
	public abstract void onDestroy();
}
