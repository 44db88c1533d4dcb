/*
 * Holds average body figures for calculations: step length, height, BMI and weight, each for men,
 * women and combined. The fields are static but not final, so code can reassign them.
 */
package me.dorrorix.util;

public class CalcConstants {
	
	/**
	 * Average length of step in meters.
	 */
	public static float AVG_STEP_LENGTH = 0.716f;
	public static float AVG_MEN_STEP_LENGTH = 0.762f;
	public static float AVG_WOMEN_STEP_LENGTH = 0.670f;
	
	public static float AVG_MEN_HEIGHT = 1.75f;
	public static float AVG_WOMEN_HEIGHT = 1.61f;
	public static float AVG_HEIGHT = 1.68f;
	
	public static float AVG_MEN_BMI = 23.0f;
	public static float AVG_WOMEN_BMI = 21.8f;
	public static float AVG_BMI = 22.4f;
	
	public static float AVG_MEN_WEIGHT = 78.6f;
	public static float AVG_WOMEN_WEIGHT = 66.2f;
	public static float AVG_WEIGHT = 72.4f;
}
