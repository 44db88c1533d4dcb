/*
 * Formats elapsed milliseconds as an HH:MM:SS string, with each field padded to two digits.
 */
package me.dorrorix.gui.util;

public class Formatter {
	public static String formatMilisecondsToDuration(long miliseconds) {
		int seconds = (int) miliseconds / 1000;
		int minutes = seconds / 60;
		int hours = minutes / 60;
		// Each field is reduced within its unit. For example, 3,725,000 ms gives 3725 s, 62 min
		// and 1 h, printed as 01:02:05, and hours wrap past 24.
		return new StringBuilder().append(formatToDoubleDigit(hours, 3)).append(":").append(formatToDoubleDigit(minutes, 2)).append(":").append(formatToDoubleDigit(seconds, 1)).toString();
	}
	
	public static String metersToKilometers(int meters) {
		return "";
	}
	
	private static String formatToDoubleDigit(int value, int timeUnit) {
		switch (timeUnit) {
			case 1:
				value %=  60;
				break;
			case 2:
				value %= 60;
				break;
			case 3:
				value %=  24;
				break;
		}
		return value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
	}
}
