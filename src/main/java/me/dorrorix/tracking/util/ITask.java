/*
 * Single-method callback; ScheduledTask calls invoke once per period on its looper thread.
 */
package me.dorrorix.tracking.util;

public interface ITask {
	void invoke();
}
