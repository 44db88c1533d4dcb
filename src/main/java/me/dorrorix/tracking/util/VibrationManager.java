package me.dorrorix.tracking.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/**
 * Thin gate over the system vibrator: every call except the repeated-array one first checks the
 * global switch and the stored user preference.
 */
public class VibrationManager {
	private final Vibrator		vibrator;
	/**
	 * Process-wide switch shared by every instance; clearing it silences all gated calls
	 * regardless of the preference.
	 */
	public static Boolean		active	= true;
	private final SharedPreferences	preferences;

	@SuppressWarnings("static-access")
	public VibrationManager(Context context) {
		vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Vibrate the phone
	 * 
	 * @param milis
	 *            - length of the vibration in milis
	 */
	public void vibrate(long milis) {
		// The preference defaults to false, so nothing vibrates until the user has turned
		// vibration on.
		if (active && preferences.getBoolean("vibration_enabled", false)) {
			vibrator.vibrate(milis);
		}
	}

	/**
	 * Repetitive Vibrate the phone
	 * 
	 * @param milis
	 *            - legth of the vibration in milis
	 * @param pauseBetweenVibration
	 *            - pause between vibration in milis
	 * @param repeatCount
	 *            - number of repetition
	 */
	public void repetitiveVibrate(long milis, long pauseBetweenVibration, int repeatCount) {
		if (active && preferences.getBoolean("vibration_enabled", false)) {
			// A single vibration repeated repeatCount times, e.g. 200 ms with 100 ms pauses and 3
			// repeats gives {0,200,100,200,100,200,100}.
			long[] pattern = buildPattern(new long[] { milis }, pauseBetweenVibration, repeatCount);
			// Index -1 plays the pattern once instead of looping it.
			vibrator.vibrate(pattern, -1);
		}
	}

	/**
	 * Vibrate the phone
	 * 
	 * @param vibrationsMilis
	 *            - array of vibrations lengths in milis
	 * @param pauseBetweenVibration
	 *            - pause between vibration in milis
	 */
	public void vibrate(long[] vibrationsMilis, long pauseBetweenVibration) {
		if (active && preferences.getBoolean("vibration_enabled", false)) {
			long[] pattern = buildPattern(vibrationsMilis, pauseBetweenVibration, 1);
			vibrator.vibrate(pattern, -1);
		}
	}

	/**
	 * Repetitive Vibrate the phone
	 * 
	 * @param vibrationsMilis
	 *            - array of vibrations lengths in milis
	 * @param pauseBetweenVibration
	 *            - pause between vibration in milis
	 * @param repeatCount
	 *            - number of repetition
	 */
	public void repetitiveVibrate(long[] vibrationsMilis, long pauseBetweenVibration, int repeatCount) {
		// Unlike the other methods this one ignores both the global switch and the preference, so
		// it always vibrates.
		long[] pattern = buildPattern(vibrationsMilis, pauseBetweenVibration, repeatCount);
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * Builds an Android vibration pattern of alternating off and on times; repeat must be at least
	 * 0, and 0 yields just {0}.
	 */
	private long[] buildPattern(long[] vibrationsMilis, long pauseBetweenVibration, int repeat) {
		// First element is the initial delay, followed by (vibration, pause)
		// pairs for every repetition.
		long[] pattern = new long[(vibrationsMilis.length + vibrationsMilis.length) * repeat + 1];

		// Each vibration is always followed by a pause, so the pattern ends with a trailing pause
		// of pauseBetweenVibration.
		int i, j, r;
		j = 1;
		pattern[0] = 0L;
		for (r = 0; r < repeat; r++) {
			for (i = 0; i < vibrationsMilis.length; i++) {
				pattern[j++] = vibrationsMilis[i];
				pattern[j++] = pauseBetweenVibration;
			}
		}
		return pattern;
	}
}
