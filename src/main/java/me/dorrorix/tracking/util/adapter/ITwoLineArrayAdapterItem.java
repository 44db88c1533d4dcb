/*
 * Supplies the two strings that TwoLineArrayAdapter shows in a row's two text views.
 */
package me.dorrorix.tracking.util.adapter;

public interface ITwoLineArrayAdapterItem {
	public String getItem1();

	public String getItem2();
}
