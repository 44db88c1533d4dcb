/*
 * Generic supplier contract: get takes no arguments and returns a T.
 */
package me.dorrorix.tracking.util;

public abstract interface IProvider<T> {
	public abstract T get();
}
