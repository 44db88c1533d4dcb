package me.dorrorix.util;

/**
 * The sports and their energy cost. A sport id is its row in the activity_types table that
 * ActivityDatabase seeds: 1 walking, 2 running, 3 swimming, 4 football, 5 skating, 6 basketball,
 * 7 cycling, 8 hockey, 9 tennis, 10 volleyball, 11 squash, 12 weight training, 13 badminton,
 * 14 beach volleyball, 15 boxing, 16 mountain biking, 17 gymnastics, 18 handball, 19 horse riding,
 * 20 rowing, 21 table tennis, 22 water polo, 23 martial arts.
 */
public class SportHelper {

	/**
	 * Every sport a report can have.
	 */
	public static final int[] SportsArray = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
			21, 22, 23 };

	/**
	 * The sports tracked by GPS from Home; the first is the one Home selects at start, walking.
	 */
	public static final int[] SportsWithDistance = { 1, 2, 7, 16, 5 };

	/**
	 * The first eight sports offered when a report is added by hand; 0 is a free place that opens
	 * the list of all sports.
	 */
	public static final int[] SportsArraySelection = { 1, 2, 7, 3, 9, 12, 0, 0 };

	/**
	 * METs by sport id, from the Compendium of Physical Activities, for a sport at its usual pace;
	 * index 0 stands for an unknown sport.
	 */
	private static final float[] METS = { 4.0f, 3.5f, 8.0f, 6.0f, 7.0f, 7.0f, 6.5f, 7.5f, 8.0f, 7.3f, 4.0f, 7.3f,
			3.5f, 5.5f, 8.0f, 7.8f, 8.5f, 3.8f, 12.0f, 5.5f, 5.8f, 4.0f, 10.0f, 10.3f };

	private static final float G = 9.81f;

	/**
	 * METs of a sport at the given average speed in m/s, on level ground.
	 */
	public static float getMets(int type, float speed) {
		return getMets(type, speed, 0, 0);
	}

	/**
	 * METs of a sport at the given average speed in m/s, on the given slope (climb / distance), for
	 * a person of the given weight in kg (0 when unknown). Walking and running follow the ACSM
	 * equations, cycling the power to ride against rolling resistance, air and the slope; the other
	 * sports, and any sport without a speed, have their usual value.
	 */
	public static float getMets(int type, float speed, float slope, float weight) {
		// Ids outside 1 to 23, including 0 and negatives, take the value at index 0.
		float mets = METS[type > 0 && type < METS.length ? type : 0];
		// The negated test also sends NaN to the table value, which a plain speed <= 0 test would
		// let through.
		if (!(speed > 0) || Float.isInfinite(speed)) {
			return mets;
		}
		// m/min, and no lower cost downhill than on the level
		float s = speed * 60;
		float grade = Math.max(slope, 0);

		switch (type) {
		case 1:
			// ACSM walking: 1.5 m/s is 90 m/min, so (3.5 + 9) / 3.5 = 3.57 METs on the level.
			return (3.5f + 0.1f * s + 1.8f * s * grade) / 3.5f;
		case 2:
			// ACSM running: 3 m/s is 180 m/min, so (3.5 + 36) / 3.5 = 11.29 METs on the level.
			return (3.5f + 0.2f * s + 0.9f * s * grade) / 3.5f;
		case 7:
		case 16:
			// The weight divides the power below, so a missing weight takes
			// CalcConstants.AVG_WEIGHT rather than staying 0.
			if (weight <= 0) {
				weight = CalcConstants.AVG_WEIGHT;
			}
			// rider and a 12 kg bike, rolling resistance 0.006, upright drag area 0.5 m2, air 1.2 kg/m3
			float power = speed * ((weight + 12) * G * (0.006f + slope) + 0.5f * 1.2f * 0.5f * speed * speed);
			// ACSM leg cycling: VO2 = 10.8 W / kg + 7 ml/kg/min
			return (10.8f * Math.max(power, 0) / weight + 7) / 3.5f;
		// Sports with no speed formula keep their table value even when a speed is given.
		default:
			return mets;
		}
	}
}
