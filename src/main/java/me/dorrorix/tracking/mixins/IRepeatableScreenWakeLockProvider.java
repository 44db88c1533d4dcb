/*
 * Two-call contract for taking and dropping a wake lock, implemented by MRepeatableScreenWakeLock.
 */
package me.dorrorix.tracking.mixins;

public interface IRepeatableScreenWakeLockProvider {
	void acquire();
	void release();
}
