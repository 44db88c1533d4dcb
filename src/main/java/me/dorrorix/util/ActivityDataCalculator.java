/*
 * Turns activity measurements into a score, calories burned, pace and a MET value, with
 * SportHelper supplying the MET figure for the activity type.
 */
package me.dorrorix.util;

public class ActivityDataCalculator {
	/**
	 * Example: 90000 ms with mets 4 scores 1 * 4 = 4, since the half minute is dropped.
	 */
	public static float calculateScore(int activityType, float vavg, long duration, float vdiff, float heightAvg, float weight,
			String gender) {
		float mets = SportHelper.getMets(activityType, vavg);
		// whole minutes only
		return (duration / 60000L) * mets;
	}

	/**
	 * Uses fractional minutes: 90000 ms with mets 4 gives 1.5 * 4 = 6.
	 */
	public static float calculateScore(float mets, long duration) {
		return (duration / 60000.0F) * mets;
	}

	/**
	 * A mass of zero is replaced by an average weight chosen by gender, with a general average for
	 * anything other than "male" or "female".
	 */
	public static float calculateCalories(int activityType, float vavg, float masa, long duration, String gender) {

		if (0 == masa) {
			if ("male".equals(gender)) {
				masa = CalcConstants.AVG_MEN_WEIGHT;
			} else if ("female".equals(gender)) {
				masa = CalcConstants.AVG_WOMEN_WEIGHT;
			} else {
				masa = CalcConstants.AVG_WEIGHT;
			}
		}

		float mets = SportHelper.getMets(activityType, vavg);
		// Calories per minute times minutes. Example: mets 8, mass 70, 30 minutes gives 3.5 * 8 *
		// 70 / 200 = 9.8 per minute, times 30 = 294.
		return (3.5f * mets * masa) / 200 * (duration / 60000.0F);
	}

	public static float calculateCalories(float mets, long lasting, float masa) {
		return (3.5f * mets * masa) / 200 * (lasting / 60000.0F);
	}

	/**
	 * Minutes per kilometre, with the time cut to whole seconds and the result truncated. Example:
	 * 1800000 ms over 5000 gives 30 / 5 = 6. A distance of 0 gives infinity, which the int cast
	 * turns into Integer.MAX_VALUE.
	 */
	public static int calculatePace(long lasting, float distance) {
		return (int) (lasting / 1000L / 60.0F / (distance / 1000.0F));
	}

	public static float calculateMets(int activityType, float distance, long duration, float vdiff, float weight) {
		float avgSpeed = distance / (duration / 1000.0F);
		// altitude difference rounded down to an even number of meters
		int altDif = ((int) (Math.round(vdiff)) / 2) * 2;
		// The slope is altitude difference over distance, and a zero distance passes slope 0 so
		// the division is skipped.
		float mets = distance > 0 ? SportHelper.getMets(activityType, avgSpeed, altDif / distance, weight) : SportHelper.getMets(
				activityType, avgSpeed, 0, weight);

		return mets;

	}
}
