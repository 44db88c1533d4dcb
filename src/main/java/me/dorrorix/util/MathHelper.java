/*
 * Bearing helpers in degrees: circular averages that sum unit vectors so wraparound is handled,
 * and the shorter angular gap between two bearings.
 */
package me.dorrorix.util;

import java.util.ArrayList;

public class MathHelper {

	public static float bearingsAverage(ArrayList<Float> bearings, int beginId) {
		double sx = 0;
		double sy = 0;

		// Averages through sine and cosine sums, so 350 and 10 give 0 rather than 180. The result
		// may be negative: 350 and 330 give -20.
		for (Float b : bearings) {
			sx += Math.sin(Math.toRadians(b));
			sy += Math.cos(Math.toRadians(b));
		}

		return (float) Math.toDegrees(Math.atan2(sx, sy));
	}

	/**
	 * Return bearing average between w1 and w2.
	 */
	public static float bearingsAverage(float w1, float w2) {
		double sx = 0;
		double sy = 0;

		sx += Math.sin(Math.toRadians(w1)) + Math.sin(Math.toRadians(w2));
		sy += Math.cos(Math.toRadians(w1)) + Math.cos(Math.toRadians(w2));

		return (float) Math.toDegrees(Math.atan2(sx, sy));
	}

	/**
	 * Calculate difference of two bearings.
	 */
	public static float bearingsDifference(float bearingOld, float bearing) {
		// Takes the shorter way round for bearings within 0..360, so 350 and 10 give 20, not 340.
		float diff = Math.abs(bearing - bearingOld);

		if (diff > 180f) {
			diff = 360f - diff;
		}

		return diff;
	}

}
