/*
 * Gathers string keys as constants on an interface, so classes that use a setting refer to it by
 * name instead of repeating its literal text.
 */
package me.dorrorix.provider;

public interface Preferences {

    public static final String MEASUREMENT_UNITS = "measurement_units";

    // [--- Debug Settings ---]

    /**
     * Display debug settings
     */
    public static final String DEBUG = "debug";

    public static final String SYNC_GPS_LOGS = "sync_gps_logs";

    public static final String SPLASH_SCREEN = "splash_screen";


    public static final String FIRST_TIME_MANUAL_TRACKING = "first_time_manual_tracking";
    public static final String FIRST_TIME_ACTIVITY_TYPE = "first_time_activity_type";

    public static final String DEFAULT_ACTIVITY_TYPE_MANUAL_TRACKING = "default_activity_type_manual_tracking";

    public static final String FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
    public static final String FACEBOOK_ACCESS_EXPIRES = "facebook_access_expires";

    /**
     * PREFERRED_ACTIVITY is the common prefix of the eight numbered keys below, so appending a
     * slot number rebuilds any of them. For example, PREFERRED_ACTIVITY + 3 gives
     * "preferred_activity_3", the value of PREFERRED_ACTIVITY_3.
     */
    public static final String PREFERRED_ACTIVITY = "preferred_activity_";
    public static final String PREFERRED_ACTIVITY_1 = "preferred_activity_1";
    public static final String PREFERRED_ACTIVITY_2 = "preferred_activity_2";
    public static final String PREFERRED_ACTIVITY_3 = "preferred_activity_3";
    public static final String PREFERRED_ACTIVITY_4 = "preferred_activity_4";
    public static final String PREFERRED_ACTIVITY_5 = "preferred_activity_5";
    public static final String PREFERRED_ACTIVITY_6 = "preferred_activity_6";
    public static final String PREFERRED_ACTIVITY_7 = "preferred_activity_7";
    public static final String PREFERRED_ACTIVITY_8 = "preferred_activity_8";
    public static final String ACCOUNT_NAME = "account_name";
    public static final String GENDER = "gender";

    /**
     * HEIGHT and WEIGHT have the same text as the height and weight column names used by
     * FrequentMethodsProvider, and GENDER matches the gender column of the users table.
     */
    public static final String HEIGHT = "height";
    public static final String WEIGHT = "weight";
}
