/*
 * Defines integer codes 0 to 5 for a user's activity state. It maps a code to a name, either as
 * fixed English text or as a string resource, and offers two tests on a code. getNames lists the
 * names in code order, so an array index is also the code.
 */
package me.dorrorix.tracking;

import android.content.res.Resources;

public class ActivityStates {

    public final static int UNKNOWN = 0;
    public final static int STATIONARY_INDOORS = 1;
    public final static int STATIONARY_OUTDOORS = 2;
    public final static int WALKING_INDOORS = 3;
    public final static int WALKING_OUTDOORS = 4;
    public final static int DRIVING = 5;

    /**
     * The order must match the constants, because index i holds the name for code i; this lets a
     * spinner position be stored directly as the code.
     */
    public static String[] getNames(Resources resources) {

        return new String[] {
                resources.getString(R.string.unknown),
                resources.getString(R.string.stationary_indoors),
                resources.getString(R.string.stationary_outdoors),
                resources.getString(R.string.walking_indoors),
                resources.getString(R.string.walking_outdoors),
                resources.getString(R.string.driving)
        };
    }

    /**
     * Any code outside 1 to 5, including UNKNOWN, falls through to the default and yields unknown.
     */
    public static String getName( int activity_type ) {
        switch (activity_type) {
            case STATIONARY_INDOORS:
                return "stationary indoors";
            case STATIONARY_OUTDOORS:
                return "stationary_outdoors";
            case WALKING_INDOORS:
                return "walking indoors";
            case WALKING_OUTDOORS:
                return "walking outdoors";
            case DRIVING:
                return "driving";
            default:
                return "unknown";
        }
    }

    /**
     * Same mapping as the one-argument version, but through string resources; unmatched codes get
     * the unknown string.
     */
    public static String getName( int activity_type, Resources resources ) {
        switch (activity_type) {
            case STATIONARY_INDOORS:
                return resources.getString(R.string.stationary_indoors);
            case STATIONARY_OUTDOORS:
                return resources.getString(R.string.stationary_outdoors);
            case WALKING_INDOORS:
                return resources.getString(R.string.walking_indoors);
            case WALKING_OUTDOORS:
                return resources.getString(R.string.walking_outdoors);
            case DRIVING:
                return resources.getString(R.string.driving);
            default:
                return resources.getString(R.string.unknown);
        }
    }

    public static boolean isStationary( int activity_type ) {
        return activity_type == STATIONARY_INDOORS || activity_type == STATIONARY_OUTDOORS;
    }

    /**
     * True for every code from 3 up, which covers walking indoors, walking outdoors, driving and
     * any larger value. UNKNOWN and the two stationary states return false.
     */
    public static boolean isActive( int activity_type ) {
        return activity_type >= WALKING_INDOORS;
    }

}
