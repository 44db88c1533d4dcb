/*
 * Defines the eight integer states, 0 through 7, that the tracking code stores under the
 * "tracking_state" preference, and turns one back into its constant name for logs and dumps.
 */
package me.dorrorix.tracking.activitytrackingmanager;

public class ActivityTrackingManagerStates {

    /**
     * Equals the number of state constants below, whose values run from 0 without gaps, so a known
     * state lies in 0 to STATES_COUNT - 1.
     */
    public static final int STATES_COUNT = 8;
    public static final int STATE_EM_OFF = 0;
    public static final int STATE_EM_MONITORING = 1;
    public static final int STATE_EM_REQUEST_TRACKING = 2;
    public static final int STATE_EM_TRACKING = 3;
    public static final int STATE_EM_GPS_OBSERVING = 4;
    public static final int STATE_WIFI_INACTIVE = 5;
    public static final int STATE_NIGHT_IDLE = 6;
    public static final int STATE_ATM_OBSERVING = 7;

    /**
     * Returns the constant's own name for a known state. Anything else, such as the -1 default
     * read when no state is stored, yields "Unknown".
     */
    public static String getName(int state) {
        switch (state) {
            case STATE_EM_MONITORING:
                return "STATE_EM_MONITORING";
            case STATE_EM_OFF:
                return "STATE_EM_OFF";
            case STATE_EM_REQUEST_TRACKING:
                return "STATE_EM_REQUEST_TRACKING";
            case STATE_EM_TRACKING:
                return "STATE_EM_TRACKING";
            case STATE_EM_GPS_OBSERVING:
                return "STATE_EM_GPS_OBSERVING";
            case STATE_WIFI_INACTIVE:
                return "STATE_WIFI_INACTIVE";
            case STATE_NIGHT_IDLE:
                return "STATE_NIGHT_IDLE";
            case STATE_ATM_OBSERVING:
                return "STATE_ATM_OBSERVING";
            default:
                return "Unknown";
        }
    }
}
