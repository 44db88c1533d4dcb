/*
 * Maps activity-level scores 1 to 11 to their values for a training plan. Every plan id takes the
 * same branch, using the two parallel arrays.
 */
package me.dorrorix.util;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class ActivityLevelHelper {

	public static int				ActivityLevels1Array[]		= {1,2,3,4,5,6,7,8,9,10,11};
	public static int				ActivityLevelsValues1Array[]= {30,45,60,75,90,105,120,135,180,240,360};
		
	
	/**
	 * The pairs come back from the highest level down: the first is (11, 360) and the last is (1,
	 * 30).
	 */
	public static List<Pair<Integer, Integer>> getActivityLevels(int trainingPlanId) {
		List<Pair<Integer, Integer>> results = new ArrayList<Pair<Integer, Integer>>();

		switch (trainingPlanId) {

		case 1:
			for (int i = ActivityLevels1Array.length - 1; i >= 0; i--) {
				results.add(new Pair<Integer, Integer>(ActivityLevels1Array[i], ActivityLevelsValues1Array[i]));
			}
			break;
		default:
			for (int i = ActivityLevels1Array.length - 1; i >= 0; i--) {
				results.add(new Pair<Integer, Integer>(ActivityLevels1Array[i], ActivityLevelsValues1Array[i]));
			}
			break;
		}

		return results;
	}

	/**
	 * The score is a 1-based index. Example: score 3 gives 60. A score below 1 or above 11 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getActivityLevelValue(int activityLevelScore, int trainingPlanId) {
		int activityLevelValue;

		switch (trainingPlanId) {
		case 1:
			activityLevelValue = ActivityLevelsValues1Array[activityLevelScore-1];
			break;
		default:
			activityLevelValue = ActivityLevelsValues1Array[activityLevelScore-1];
			break;
		}

		return activityLevelValue;
	}
}
