package me.dorrorix.util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

import me.dorrorix.provider.Preferences;

/**
 * Shows values stored in metric units (metres, centimetres, kilograms) in the units of the
 * measurement_units preference, "metric" or "imperial", and turns typed values back. Metric when
 * the preference is not set or there is no Context. The big unit is km or mi (m/h in a speed
 * becomes km/h or mph), the medium m or ft, the small cm or in; the Auto members show distances
 * under one big unit in whole medium units.
 */
public class MeasurementUnitsHelper {

	private static final String IMPERIAL = "imperial";

	/**
	 * The mile, inch and pound factors are exact by definition; FEET_PER_METRE is rounded.
	 */
	private static final double METRES_PER_MILE = 1609.344;
	private static final double FEET_PER_METRE = 3.2808399;
	private static final double CM_PER_INCH = 2.54;
	private static final double KG_PER_POUND = 0.45359237;

	private static boolean isImperial(Context context) {
		// Any value but "imperial" counts as metric.
		return context != null && IMPERIAL.equals(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(Preferences.MEASUREMENT_UNITS, "metric"));
	}

	private static String format(double value, int decimals) {
		// Default locale, so the decimal separator follows the device: 1.5 may show as 1,5.
		return String.format(Locale.getDefault(), "%." + decimals + "f", value);
	}

	/**
	 * Big units in one metre.
	 */
	private static double big(Context context) {
		// 5000 m times 0.001 is 5 km; times 1 / 1609.344 it is about 3.11 mi.
		return isImperial(context) ? 1 / METRES_PER_MILE : 0.001;
	}

	/**
	 * Medium units in one metre.
	 */
	private static double medium(Context context) {
		return isImperial(context) ? FEET_PER_METRE : 1;
	}

	/**
	 * Fills a new array and leaves the input as it is.
	 */
	private static double[] scale(double[] values, double factor) {
		double[] result = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i] * factor;
		}
		return result;
	}

	public static String showingPreferredUnitStringValueBig(float metres, int decimals, Context context) {
		return format(metres * big(context), decimals);
	}

	public static String showingPreferredUnitLabelBig(Context context) {
		return isImperial(context) ? "mi" : "km";
	}

	public static String showingPreferredUnitLabelMedium(Context context) {
		return isImperial(context) ? "ft" : "m";
	}

	public static String showingPreferredUnitStringValueAuto(float metres, int decimals, Context context) {
		// Below one big unit decimals is ignored: 850 m shows as 850 m, or as 2789 ft when
		// imperial.
		if (metres * big(context) < 1) {
			return format(metres * medium(context), 0);
		}
		return showingPreferredUnitStringValueBig(metres, decimals, context);
	}

	public static String showingPreferredUnitLabelAuto(float metres, Context context) {
		// The same test as the value method, so the label always matches the number.
		if (metres * big(context) < 1) {
			return showingPreferredUnitLabelMedium(context);
		}
		return showingPreferredUnitLabelBig(context);
	}

	public static double[] showingPreferredUnitValueBig(double[] metres, Context context) {
		return scale(metres, big(context));
	}

	public static double[] showingPreferredUnitValueMedium(double[] metres, Context context) {
		return scale(metres, medium(context));
	}

	public static String showingPreferredUnitLabelSmall(Context context) {
		return isImperial(context) ? "in" : "cm";
	}

	public static String showingPreferredUnitStringValueSmall(float cm, Context context) {
		// 180 cm shows as 71 in.
		return format(isImperial(context) ? cm / CM_PER_INCH : cm, 0);
	}

	/**
	 * A height typed in the small unit, in cm.
	 */
	public static float savingDefaultValueSmall(float value, Context context) {
		// Reverses the display conversion: 71 in saves as 180.34 cm, so a round trip moves by the
		// display rounding.
		return (float) (isImperial(context) ? value * CM_PER_INCH : value);
	}

	public static String showingPreferredUnitLabelWeight(Context context) {
		return isImperial(context) ? "lb" : "kg";
	}

	public static String showingPreferredUnitStringValueWeight(float kg, Context context) {
		// One decimal: 70 kg shows as 154.3 lb.
		return format(isImperial(context) ? kg / KG_PER_POUND : kg, 1);
	}

	/**
	 * A weight typed in the weight unit, in kg.
	 */
	public static float savingDefaultValueWeight(float value, Context context) {
		return (float) (isImperial(context) ? value * KG_PER_POUND : value);
	}
}
