/*
 * Keeps per-location flags in the location's api string of eight characters, one slot per flag. A
 * slot holds the flag's letter when set and '.' when clear. setFlag and unSetFlag create the empty
 * string when api is null, and isSetFlag reads the slot back.
 */
package me.dorrorix.util;

import me.dorrorix.tracking.provider.model.ActivityLocation;

public class ActivityLocationFlagsHelper {

	public enum LocationFlags {
		SPEED_APPROXIMATION, IN_VEHICLE, NOT_MOVING, LOW_SIGNAL, CALCULATED, ORIGIN, BEARING_APPROXIMATION, KALMAN;
	}

	/**
	 * Marks a clear slot; createEmptyFlags fills all eight slots with it.
	 */
	private static char	NOT_FLAG	= '.';

	/**
	 * Each flag owns a fixed slot from 0 to 7, in the order the enum declares them.
	 */
	private static int getPositionOfFlag(LocationFlags locationFlag) {
		int position;

		switch (locationFlag) {
		case SPEED_APPROXIMATION:
			position = 0;
			break;
		case IN_VEHICLE:
			position = 1;
			break;
		case NOT_MOVING:
			position = 2;
			break;
		case LOW_SIGNAL:
			position = 3;
			break;
		case CALCULATED:
			position = 4;
			break;
		case ORIGIN:
			position = 5;
			break;
		case BEARING_APPROXIMATION:
			position = 6;
			break;
		case KALMAN:
			position = 7;
			break;

		default:
			position = 0;
			break;
		}
		return position;
	}

	/**
	 * BEARING_APPROXIMATION and KALMAN share 'k', but they sit in different slots (6 and 7), so
	 * reading one cannot report the other.
	 */
	private static char getCharOfFlag(LocationFlags locationFlag) {
		char charFlag;

		switch (locationFlag) {
		case SPEED_APPROXIMATION:
			charFlag = 's';
			break;
		case IN_VEHICLE:
			charFlag = 'v';
			break;
		case NOT_MOVING:
			charFlag = 'm';
			break;
		case LOW_SIGNAL:
			charFlag = 'l';
			break;
		case CALCULATED:
			charFlag = 'c';
			break;
		case ORIGIN:
			charFlag = 'o';
			break;
		case BEARING_APPROXIMATION:
		case KALMAN:
			charFlag = 'k';
			break;

		default:
			charFlag = NOT_FLAG;
			break;
		}
		return charFlag;
	}

	public static String createEmptyFlags() {
		return new String("........");
	}

	/**
	 * Writes the letter only into a clear slot and leaves a filled one as it is. A string too
	 * short for the slot is left unchanged. Example: "........" with NOT_MOVING becomes
	 * "..m.....".
	 */
	public static void setFlag(LocationFlags locationFlag, ActivityLocation location) {
		int pos = getPositionOfFlag(locationFlag);

		if (location.getApi() == null) {
			location.setApi(createEmptyFlags());
		}
		char[] chars = location.getApi().toCharArray();

		if (pos < chars.length) {
			if (chars[pos] == NOT_FLAG) {
				chars[pos] = getCharOfFlag(locationFlag);
			}
			location.setApi(new String(chars));
		}
	}

	/**
	 * Clears the slot back to '.'. Example: "..m....." with NOT_MOVING becomes "........".
	 */
	public static void unSetFlag(LocationFlags locationFlag, ActivityLocation location) {
		int pos = getPositionOfFlag(locationFlag);
		if (location.getApi() == null) {
			location.setApi(createEmptyFlags());
		}
		char[] chars = location.getApi().toCharArray();

		if (pos < chars.length) {
			if (chars[pos] != NOT_FLAG) {
				chars[pos] = NOT_FLAG;
			}
			location.setApi(new String(chars));
		}
	}

	/**
	 * Check if flag is setted on location
	 * 
	 * @param locationFlag
	 * @param location
	 * @return true if flag is set
	 */
	public static boolean isSetFlag(LocationFlags locationFlag, ActivityLocation location) {
		// Unlike setFlag, this does not create the empty string, so the location's api must
		// already be set.
		int pos = getPositionOfFlag(locationFlag);
		char[] chars = location.getApi().toCharArray();

		// A slot holding any character other than this flag's own letter counts as not set, and so
		// does a slot past the end of the string.
		return pos < chars.length ? chars[pos] == getCharOfFlag(locationFlag) : false;
	}
}
