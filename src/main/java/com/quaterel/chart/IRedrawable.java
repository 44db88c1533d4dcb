package com.quaterel.chart;

/**
 * An object to redraw.
 */
public interface IRedrawable {
	/**
	 * Redraws the object.
	 */
	public void redraw();
}
