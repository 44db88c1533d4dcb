/*
 * Android Point extended with the straight-line distance to another point, in the same units.
 */
package me.dorrorix.util;

import android.graphics.Point;

public class ComparablePoint extends Point {

	public ComparablePoint(int x, int y) {
		super(x, y);
	}
	
	public double distance(Point p) {
		return Math.sqrt(Math.pow(x - p.x, 2) + Math.pow(y - p.y, 2));
	}
}
