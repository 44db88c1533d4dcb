package me.dorrorix.util;

import android.content.Context;

import me.dorrorix.R;

/**
 * Name and icon of each sport id of SportHelper. Id 0, a free place in the list of sports, is
 * named "Add activity"; an unknown id is "Other".
 */
public class SportIconHelper {

	/**
	 * Indexed by sport id: index 0 is the free place, then ids 1 to 23 in SportHelper's order. A
	 * new sport goes at its id's index here and in ICONS.
	 */
	private static final int[] STRINGS = { R.string.add_activity, R.string.walking, R.string.running,
			R.string.swimming, R.string.football, R.string.skating, R.string.basketball, R.string.cycling,
			R.string.hockey, R.string.tennis, R.string.volleyball, R.string.squash, R.string.weight_training,
			R.string.badminton, R.string.beach_volleyball, R.string.boxing, R.string.mountain_biking,
			R.string.gymnastics, R.string.handball, R.string.horse_riding, R.string.rowing, R.string.table_tennis,
			R.string.water_polo, R.string.martial_arts };

	/**
	 * Uses the same indexing as STRINGS; index 0, the free place, takes the icon used for an
	 * unknown id.
	 */
	private static final int[] ICONS = { R.drawable.icon_other, R.drawable.icon_walking, R.drawable.icon_running,
			R.drawable.icon_swimming, R.drawable.icon_football, R.drawable.icon_skating, R.drawable.icon_basketball,
			R.drawable.icon_cycling, R.drawable.icon_hockey, R.drawable.icon_tennis, R.drawable.icon_volleyball,
			R.drawable.icon_squash, R.drawable.icon_weight_training, R.drawable.icon_badminton,
			R.drawable.icon_beach_volleybal, R.drawable.icon_boxing, R.drawable.icon_mountain_biking,
			R.drawable.icon_gymnastics, R.drawable.icon_handball, R.drawable.icon_horse_riding,
			R.drawable.icon_rowing, R.drawable.icon_table_tennis, R.drawable.icon_water_polo,
			R.drawable.icon_martial_arts };

	public static String getStringById(int type, Context context) {
		// Negative or too large ids give "Other" instead of throwing.
		return context.getString(type >= 0 && type < STRINGS.length ? STRINGS[type] : R.string.other);
	}

	/**
	 * @return the id of the sport's drawable
	 */
	public static int getIconById(int type) {
		return type >= 0 && type < ICONS.length ? ICONS[type] : R.drawable.icon_other;
	}
}
