/*
 * Defines the content-provider contract for the tracking data: a single authority, a Uri per table
 * made by appending a path segment to the base Uri, MIME types, column-name interfaces and static
 * helpers that fill ContentValues for inserts. Most table classes combine a ...Columns interface
 * with BaseColumns, and several also with DorrorixContract.TimeColumns, so projections, selections
 * and inserts all use the same name constants. Item Uris are built by appending an id to the table
 * Uri and read back as path segment 1, so the two helpers of each class must stay in step. Several
 * value builders stamp rows with a raw millisecond timestamp plus a formatted "time" string.
 */
package me.dorrorix.tracking.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;
import android.telephony.NeighboringCellInfo;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.tracking.provider.sync.IJournal;
import me.dorrorix.util.TimeHelper;

public class ActivityContract {
	
    /**
     * Every Uri in this contract starts from this authority, so a provider serving these tables
     * must be registered under the same string or resolver calls will not reach it.
     */
    public static final String CONTENT_AUTHORITY = "me.dorrorix.tracking.provider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    
    /**
     * Path segments for the table Uris; a provider matching incoming Uris has to use the same
     * strings, and changing one changes every Uri built from it.
     */
    private static final String PATH_REPORTS = "reports";
    private static final String PATH_ACTIVITY_TYPES = "activity_types";
    private static final String PATH_GSM_CELLS = "gsm_cells";
    private static final String PATH_WIFI_SCAN_ACTION = "wifi_scan_action";
    private static final String PATH_GSM_WATCHERS_DUMP = "gsm_watchers_dump";
    private static final String PATH_WIFI_WATCHERS_DUMP = "wifi_watchers_dump";
    private static final String PATH_DUMP_SYNC = "dump_sync";
    private static final String PATH_GPS_LOGS = "gps_logs";
    private static final String PATH_GPS_TRACKER_STATE_DUMP = "gps_tracker_state_dump";
    private static final String PATH_TRACKING_MANAGER_STATE_DUMP = "tracking_manager_state_dump";
    private static final String PATH_PLACES = "places";
    private static final String PATH_BEARINGS = "bearings";
    private static final String PATH_ACTIVITY_BY_TIME = "activity_by_time";
    private static final String PATH_CELL = "cell";
    private static final String PATH_TIME_CELL = "time_cell";
    private static final String PATH_TRACKING_STATUS = "tracking_status";

    /**
     * Journal Uris exposed through IJournal, so code holding only that interface can find the
     * journal table and the authority without naming this class.
     */
    public static class Journal implements IJournal {
    	/**
    	 * Uses the literal "journal" instead of a PATH_ constant; it matches Tables.JOURNAL.
    	 */
    	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("journal").build();
    	
    	/**
    	 * CURSOR_DIR_BASE_TYPE is "vnd.android.cursor.dir", so this is
    	 * "vnd.android.cursor.dir/vnd.dorrorix.journal"; the item type uses the ".item" base in
    	 * the same way.
    	 */
    	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.journal";
    	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.journal";
    	
    	public static String getId(Uri uri) {
    		return uri.getPathSegments().get(1);
    	}
    	
    	public static Uri buildUri(String id) {
    		return CONTENT_URI.buildUpon().appendPath(id).build();
    	}

		@Override
		public Uri contentUri() {
			return CONTENT_URI;
		}

		@Override
		public Uri contentItemUri(int id) {
			return buildUri(String.valueOf(id));
		}

		@Override
		public String contentAuthority() {
			return CONTENT_AUTHORITY;
		}
    }
    
    /**
     * Activity reports: one row per tracked activity span, with its type, start and end, score and
     * derived figures such as speed and distance.
     */
    public static class Reports implements ReportsColumns, BaseColumns {
    	
    	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_REPORTS).build();

    	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.report";
    	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.report";
    	
    	/**
    	 * Column name that is not part of ReportsColumns, so it is reached only through Reports.
    	 */
    	public static final String GSM_CELLS_COUNT = "gsm_cells_count";
    	
    	public static Uri buildReportUri(String reportId) {
    		return CONTENT_URI.buildUpon().appendPath(reportId).build();
    	}

    	/**
    	 * Reads path segment 1, the id appended by buildReportUri; it throws on the bare
    	 * collection Uri, which has one segment only.
    	 */
    	public static String getReportId(Uri uri) {
    		return uri.getPathSegments().get(1);
    	}
    	
    	/**
    	 * Fills only type, start, end and score; the dates are ints, not the long millisecond
    	 * values used elsewhere in this contract. DEVICE_ID is always set to -1, and the remaining
    	 * ReportsColumns are left out of the insert.
    	 */
    	public static ContentValues buildReportValues(int activity_id, int date_start, int date_end, int score) {
    		ContentValues v = new ContentValues();
    		v.put(Reports.ACTIVITY_TYPE_ID, activity_id);
    		v.put(Reports.DATE_START, date_start);
    		v.put(Reports.DATE_END, date_end);
    		v.put(Reports.SCORE, score);
    		v.put(Reports.DEVICE_ID, -1);
    		return v;
    	}
    	
    	/**
    	 * A new array is returned on each call, so callers may change it. Cursor column indexes
    	 * follow this order: _ID is 0, ACTIVITY_TYPE_ID is 1, and so on up to DATE_END at 6.
    	 */
    	public static String[] buildProjection(){
    		return new String[] {
    	    		_ID, 
    	    		ACTIVITY_TYPE_ID, 
    	    		AVG_SPEED, 
    	    		DEVICE_ID, 
    	    		DISTANCE, 
    	    		DATE_START,
    	    		DATE_END
    	    };
    	
    	}
    }
    
    /**
     * Report column names; Reports implements this interface so the constants can be used
     * unqualified there.
     */
    public interface ReportsColumns {
    	
    	String ACTIVITY_TYPE_ID = "activity_type_id";
    	String DATE_START = "date_start";
    	String DATE_START_CORRECTION = "date_start_correction";
    	String DATE_END = "date_end";
    	String DEVICE_ID = "device_id";
    	String SCORE = "score";
    	
    	String ENERGY = "energy";
    	String AVG_SPEED = "avg_speed";
    	String MAX_SPEED = "max_speed";
    	String DISTANCE = "distance";
    	String DISTANCE_UNFILTERED = "distance_unfiltered";
    	String DURATION = "duration";
    	String TRACKED_MANUALLY = "tracked_manually";
    	String ADDED_MANUALLY = "added_manually";
    	
    }
    
    /**
     * Lookup table of activity types, each with a name and a description.
     */
    public static class ActivityTypes implements ActivityTypesColumns, BaseColumns {
    	
    	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ACTIVITY_TYPES).build();
    	
    	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.activity_types";
    	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.activity_types";
    	
    	public static Uri buildActivityTypeUri(String reportId) {
    		return CONTENT_URI.buildUpon().appendPath(reportId).build();
    	}

    	public static String getActivityTypeId(Uri uri) {
    		return uri.getPathSegments().get(1);
    	}
    }
    
    public interface ActivityTypesColumns {
    	
    	String NAME = "name";
    	/**
    	 * The constant's name is spelled DESCRIPION, but its value is "description"; callers must
    	 * use the name exactly as it is.
    	 */
    	String DESCRIPION = "description";
    	
    }

    /**
     * Rows of observed GSM cells: signal strength, cell id, area code and scrambling code, stamped
     * with time.
     */
    public static class GSMCells implements GSMCellsColumns, BaseColumns, DorrorixContract.TimeColumns {
    	
    	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GSM_CELLS).build();

    	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.gsm_cells";
    	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.gsm_cells";
    	
    	public static Uri buildGSMCellUri(String reportId) {
    		return CONTENT_URI.buildUpon().appendPath(reportId).build();
    	}

    	public static String getGSMCellId(Uri uri) {
    		return uri.getPathSegments().get(1);
    	}
    	
    	
    	/**
    	 * The cellId argument is not stored. The timestamp is in milliseconds, as in the overload
    	 * below.
    	 */
    	public static ContentValues buildGSMCellsValues(int cellId, int rssi, int cid, int lac, int psc, long timestamp) {
    		ContentValues v = new ContentValues();
    		v.put("timestamp", timestamp );
    		v.put("time", TimeHelper.getTimeMillisFormatted(
    				timestamp, "dd.MMM HH:mm:ss"));
    		v.put(GSMCells.RSSI, rssi);
    		v.put(GSMCells.CID, cid);
    		v.put(GSMCells.LAC, lac);
    		v.put(GSMCells.PSC, psc);
    		return v;
    	}
    	
    	/**
    	 * Delegates with cellId 1, which the three-argument overload does not store, so both
    	 * overloads produce the same row.
    	 */
    	public static ContentValues buildGSMCellsValues(NeighboringCellInfo cell, long time) {
    		return buildGSMCellsValues(1, cell, time);
    	}
    	
    	/**
    	 * Copies the RSSI, CID, LAC and PSC reported by NeighboringCellInfo; a null cell throws
    	 * NullPointerException at the first getter.
    	 */
    	public static ContentValues buildGSMCellsValues(int cellId, NeighboringCellInfo cell, long timestamp) {
    		ContentValues v = new ContentValues();
    		// The "timestamp" and "time" keys are written as literals, not as constants; "time"
    		// holds the timestamp formatted as day, month abbreviation, hours, minutes and
    		// seconds.
    		v.put("timestamp", timestamp);
    		v.put("time", TimeHelper.getTimeMillisFormatted(
    				timestamp, "dd.MMM HH:mm:ss"));
    		v.put(GSMCells.RSSI, cell.getRssi());
    		v.put(GSMCells.CID, cell.getCid());
    		v.put(GSMCells.LAC, cell.getLac());
    		v.put(GSMCells.PSC, cell.getPsc());
    		return v;
    	}
    }
    
    /**
     * ACTIVE is not written by either value builder in GSMCells.
     */
    public interface GSMCellsColumns {
    	
    	String ACTIVE = "active";
    	String CID = "cid";
    	String RSSI = "rssi";
    	String LAC = "lac";
    	String PSC = "psc";
    	
    }
    
    /**
     * Records each Wi-Fi scan request with the user state, device state and screen state at that
     * moment.
     */
    public static class WifiScanAction implements WifiScanActionColumns, BaseColumns, DorrorixContract.TimeColumns {
    	
    	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_WIFI_SCAN_ACTION).build();

    	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.wifi_scan_action";
    	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.wifi_scan_action";
    	
    	public static Uri buildUri(String id) {
    		return CONTENT_URI.buildUpon().appendPath(id).build();
    	}

    	public static String getId(Uri uri) {
    		return uri.getPathSegments().get(1);
    	}
    	
    	
    	/**
    	 * The timestamp is kept twice: as the raw long and as the "dd.MMM HH:mm:ss" text, the same
    	 * pattern the GSM cell rows use.
    	 */
    	public static ContentValues buildValues(long timestamp, int user_state, int deviceState, boolean screen) {
    		ContentValues v = new ContentValues();
    		v.put("timestamp", timestamp );
    		v.put("time", TimeHelper.getTimeMillisFormatted(
    				timestamp, "dd.MMM HH:mm:ss"));
    		v.put(WifiScanAction.USER_STATE, user_state);
    		v.put(WifiScanAction.DEVICE_STATE, deviceState);
    		// The boolean goes through ContentValues.put(String, Boolean), so it is stored in
    		// whatever form the provider's database gives booleans.
    		v.put(WifiScanAction.SCREEN, screen);
    		return v;
    	}
    }
    
    public interface WifiScanActionColumns {
    	
    	String USER_STATE = "user_state";
    	String DEVICE_STATE = "device_state";
    	String SCREEN = "screen";
    	
    }
    
    /**
     * Columns of scan results, whose rows refer back to a scan action through SCAN_ACTION_ID; no
     * Uri class is defined for them here, and Tables.WIFI_SCAN names their table.
     */
    public interface WifiScanColumns {
    	
    	String ACTIVE = "active";
    	String BSSID = "bssid";
    	String FREQUENCY = "frequency";
    	String LEVEL = "level";
    	String SCAN_ACTION_ID = "scan_action_id";
    	String SSID = "ssid";
    	
    }
    
    /**
     * Dump of the Wi-Fi watcher state; it has no value builder here, so callers fill the columns
     * themselves.
     */
    public static class WifiWatchersDump implements WifiWatchersDumpColumns, BaseColumns, DorrorixContract.TimeColumns {
    	
    	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_WIFI_WATCHERS_DUMP).build();

    	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.wifi_watchers_dump";
    	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.wifi_watchers_dump";
    	
    	public static Uri buildUri(String id) {
    		return CONTENT_URI.buildUpon().appendPath(id).build();
    	}

    	public static String getId(Uri uri) {
    		return uri.getPathSegments().get(1);
    	}
    }
    
    public interface WifiWatchersDumpColumns {
    	
    	String CHANGE = "change";
    	/**
    	 * The value "fluct" is also the value of GSMWatchersDumpColumns.FLUCTUATION, so the column
    	 * name is the same in both dump tables.
    	 */
    	String FLUCTUATION = "fluct";
    	String CONTEXT = "context";
    	String PLACE = "place";
    }
    
    /**
     * Dump of the GSM watcher state: fluctuation, change and a type value per sample, stamped with
     * time.
     */
    public static class GSMWatchersDump implements GSMWatchersDumpColumns, BaseColumns, DorrorixContract.TimeColumns {
    	
    	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GSM_WATCHERS_DUMP).build();

    	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.gsm_watchers_dump";
    	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.gsm_watchers_dump";
    	
    	public static Uri buildUri(String id) {
    		return CONTENT_URI.buildUpon().appendPath(id).build();
    	}

    	public static String getId(Uri uri) {
    		return uri.getPathSegments().get(1);
    	}
    	
    	
    	/**
    	 * The threshold argument is written into the TYPE column ("type"); this contract has no
    	 * column named threshold.
    	 */
    	public static ContentValues buildValues(long timestamp, int fluctuation, int change, int threshold) {
    		ContentValues v = new ContentValues();
    		v.put("timestamp", timestamp);
    		v.put("time", TimeHelper.getTimeMillisFormatted(
    				timestamp, "dd.MMM HH:mm:ss"));
    		v.put(GSMWatchersDump.FLUCTUATION, fluctuation);
    		v.put(GSMWatchersDump.CHANGE, change);
    		v.put(GSMWatchersDump.TYPE, threshold);
    		return v;
    	}
    }
    
    public interface GSMWatchersDumpColumns {
    	
    	String FLUCTUATION = "fluct";
    	String CHANGE = "change";
    	String TYPE = "type";
    }
    
    /**
     * Records of dump time ranges, with a description and a sent flag.
     */
    public static class DumpSync implements DumpSyncColumns, BaseColumns {
    	
    	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DUMP_SYNC).build();

    	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.dump_sync";
    	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.dump_sync";
    	
    	public static Uri buildUri(String id) {
    		return CONTENT_URI.buildUpon().appendPath(id).build();
    	}

    	public static String getId(Uri uri) {
    		return uri.getPathSegments().get(1);
    	}
    	
    	/**
    	 * Stores the start and end as longs; SENT is not set here, so the row takes whatever the
    	 * table gives it by default.
    	 */
    	public static ContentValues buildValues(long date_start, long date_end, String desc) {
    		ContentValues v = new ContentValues();
    		v.put(DumpSync.DATE_START, date_start);
    		v.put(DumpSync.DATE_END, date_end);
    		v.put(DumpSync.DESCRIPTION, desc);
    		return v;
    	}
    }
    
    public interface DumpSyncColumns {
    	
    	String DATE_START = "date_start";
    	String DATE_END = "date_end";
    	String DESCRIPTION = "description";
    	String SENT = "sent";
    	
    }
    
    /**
     * GPS fixes, each tied to a report through REPORT_ID.
     */
    public static class GpsLogs implements GpsLogsColumns, BaseColumns{
    	
    	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GPS_LOGS).build();
    	
    	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.gps_logs";
    	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.gps_logs";
    	
    	/**
    	 * Reads path segment 1 of a Uri built by buildGPSLogUri.
    	 */
    	public static String getGPSLogId(Uri uri) {
    		return uri.getPathSegments().get(1);
    	}
    	
    	
    	public static Uri buildGPSLogUri(String gpsLogId) {
    		return CONTENT_URI.buildUpon().appendPath(gpsLogId).build();
    	}
    	
    	/**
    	 * The projection leaves out _ID, so cursors built from it have no row id column; index 0
    	 * is REPORT_ID and index 10 is API.
    	 */
    	public static String[] buildProjection(){
    		return new String[] {
    	    		REPORT_ID, 
    	    		LONGITUDE, 
    	    		LATITUDE,
    	    		ACCURACY,
    	    		ALTITUDE,
    	    		BEARING,
                    SPEED,
                    DISTANCE,
                    SATELLITES_NUM,
                    TIME,
                    API
    	    };
    	}
    }
    
    public interface GpsLogsColumns {
    	
    	String REPORT_ID = "report_id";
    	String LONGITUDE = "longitude";
    	String LATITUDE = "latitude";
    	String ACCURACY = "accuracy";
    	String ALTITUDE = "altitude";
    	String BEARING = "bearing";
        String SPEED = "speed";
        String DISTANCE = "distance";
        String SATELLITES_NUM = "satellites_num";
        /**
         * This column is named "time", the same string the time-stamped value builders use for
         * their formatted text.
         */
        String TIME = "time";
        String API = "api";
    	
    }
    
    /**
     * State changes of the GPS tracker, each with a state string, a description and time stamps.
     */
    public static class GpsTrackerStatesDump implements GpsTrackerStateDumpColumns, BaseColumns, DorrorixContract.TimeColumns {
    	
    	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GPS_TRACKER_STATE_DUMP).build();

    	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.gps_tracker_state_dump";
    	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.gps_tracker_state_dump";
    	
    	public static Uri buildUri(String id) {
    		return CONTENT_URI.buildUpon().appendPath(id).build();
    	}

    	public static String getId(Uri uri) {
    		return uri.getPathSegments().get(1);
    	}
    	
    	/**
    	 * The timestamp comes last in the argument list here, unlike the other builders; it is
    	 * still stored both raw and formatted.
    	 */
    	public static ContentValues buildValues(String state, String description, long timestamp) {
    		ContentValues v = new ContentValues();
    		v.put("timestamp", timestamp);
    		v.put("time", TimeHelper.getTimeMillisFormatted(
    				timestamp, "dd.MMM HH:mm:ss"));
    		v.put(GpsTrackerStatesDump.STATE, state);
    		v.put(GpsTrackerStatesDump.DESCRIPTION, description);
    		return v;
    	}
    	
    }
    
    public interface GpsTrackerStateDumpColumns {
    	
    	String STATE = "state";
    	String DESCRIPTION = "description";
    	
    }

    /**
     * State changes of the tracking manager; the layout and builder are the same as for the GPS
     * tracker states, but the rows go to a separate Uri.
     */
    public static class TrackingManagerStatesDump implements TrackingManagerStateDumpColumns, BaseColumns, DorrorixContract.TimeColumns {
    	
    	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TRACKING_MANAGER_STATE_DUMP).build();

    	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.tracking_manager_state_dump";
    	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.tracking_manager_state_dump";
    	
    	public static Uri buildUri(String id) {
    		return CONTENT_URI.buildUpon().appendPath(id).build();
    	}

    	public static String getId(Uri uri) {
    		return uri.getPathSegments().get(1);
    	}
    	
    	public static ContentValues buildValues(String state, String description, long timestamp) {
    		ContentValues v = new ContentValues();
    		v.put("timestamp", timestamp);
    		v.put("time", TimeHelper.getTimeMillisFormatted(
    				timestamp, "dd.MMM HH:mm:ss"));
    		v.put(TrackingManagerStatesDump.STATE, state);
    		v.put(TrackingManagerStatesDump.DESCRIPTION, description);
    		return v;
    	}
    	
    }
    
    public interface TrackingManagerStateDumpColumns {
    	
    	String STATE = "state";
    	String DESCRIPTION = "description";
    	
    }
    
    /**
     * Places keyed by Wi-Fi BSSID, each with a score and a count.
     */
    public static class Places implements PlacesColumns, BaseColumns{

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLACES).build();
        /**
         * Upper bound for SCORE; this class does not enforce it itself.
         */
        public static final int SCORE_MAX = 100;

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.place";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.place";

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


        public static Uri buildUri(String Id) {
            return CONTENT_URI.buildUpon().appendPath(Id).build();
        }

        /**
         * Only the BSSID key is filled; SCORE and COUNT are not set.
         */
        public static ContentValues buildValues(String key) {
            ContentValues v = new ContentValues();
            v.put(Places.BSSID, key);
            return v;
        }
    }

    /**
     * Package-private, unlike the other column interfaces, so code outside this package reads
     * these names only through Places.
     */
    interface PlacesColumns {

        String BSSID = "bssid";
        String SCORE = "score";
        String COUNT = "count";
    }

    /**
     * Bearing samples from three sources side by side: GPS, accelerometer and calculated; no value
     * builder is defined here.
     */
    public static class Bearings implements BearingsColumns, BaseColumns, DorrorixContract.TimeColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BEARINGS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.bearings";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.bearings";

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildUri(String Id) {
            return CONTENT_URI.buildUpon().appendPath(Id).build();
        }
    }

    public interface BearingsColumns {

        String BEARING_GPS = "bearing_gps";
        String BEARING_ACCEL = "bearing_accel";
        String BEARING_CALC = "bearing_calc";
    }


    /**
     * Activity samples keyed by time, each with an activity code.
     */
    public static class ActivityByTime implements ActivityByTimeColumns, DorrorixContract.TimeColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ACTIVITY_BY_TIME).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.activity_by_time";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.activity_by_time";

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


        public static Uri buildUri(String Id) {
            return CONTENT_URI.buildUpon().appendPath(Id).build();
        }


        /**
         * Formats "time" with getCurrentTimeMillisFormatted and no explicit pattern, not with the
         * "dd.MMM HH:mm:ss" call the other builders use.
         */
        public static ContentValues buildValues(long time, int activity) {
            ContentValues v = new ContentValues();
            v.put("timestamp", time);
            v.put("time", TimeHelper.getCurrentTimeMillisFormatted(time));
            v.put(ActivityByTime.ACTIVITY, activity);
            return v;
        }
    }

    public interface ActivityByTimeColumns {

        String ACTIVITY = "activity";

    }

    /**
     * Cell rows holding a key and a level, each linked to a time_cell row through TIMECELL.
     */
    public static class Cell implements CellColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CELL).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.cell";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.cell";

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


        public static Uri buildUri(String Id) {
            return CONTENT_URI.buildUpon().appendPath(Id).build();
        }


        /**
         * The timeCellID passed here is meant to be the id of a time_cell row, so that row has to
         * be inserted first.
         */
        public static ContentValues buildValues(String key, int level, long timeCellID) {
            ContentValues v = new ContentValues();
            v.put(CellColumns.KEY, key);
            v.put(CellColumns.LEVEL, level);
            v.put(CellColumns.TIMECELL, timeCellID);
            return v;
        }
    }

    public interface CellColumns {

        String KEY = "key";
        String LEVEL = "level";
        String TIMECELL = "time_cell_id";

    }

    /**
     * Time cells linking to an activity_by_time row through TIMEID and keeping a COUNT.
     */
    public static class TimeCell implements TimeCellColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TIME_CELL).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix.time_cell";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix.time_cell";

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


        public static Uri buildUri(String Id) {
            return CONTENT_URI.buildUpon().appendPath(Id).build();
        }

        /**
         * New rows start with COUNT 0, and VALUE is left unset.
         */
        public static ContentValues buildValues(long activityByTimeID) {
            ContentValues v = new ContentValues();
            v.put(TimeCell.TIMEID, activityByTimeID);
            v.put(TimeCell.COUNT, 0);
            return v;
        }

    }

    public interface TimeCellColumns {

        String TIMEID = "time_id";
        String VALUE = "value";
        String COUNT = "count";

    }

    /**
     * Column names with no Uri class in this contract; their table name is in
     * Tables.BATTERY_DUMPS.
     */
    public interface BatteryDumpsColumns {

        String LEVEL = "level";

    }

    /**
     * Energy manager dump columns; the table name is Tables.ENERGY_MANAGER_DUMPS.
     */
    public interface EnergyManagerDumpColumns {

        String BATTERY_LEVEL = "battery_level";
        String DESCRIPTION = "description";
        String STATE = "state";
        String STATE_ID = "state_id";

    }

    /**
     * Restricted areas, given as a centre (latitude, longitude) with a radius or as a Wi-Fi MAC,
     * plus the source of the location.
     */
    public interface RestrictedAreaColumns {

        String DESCRIPTION = "description";
        String LATITUDE = "latitude";
        String LOCATION_SOURCE = "location_source";
        String LONGITUDE = "longitude";
        String RADIUS = "radius";
        String WIFI_MAC = "wifi_mac";

    }

    /**
     * Table names; several are the same strings as the Uri path segments above (activity_types,
     * gps_logs, journal, reports).
     */
    public interface Tables {

        String ACTIVITY_TYPES = "activity_types";
        String BATTERY_DUMPS = "battery_dumps";
        String ENERGY_MANAGER_DUMPS = "energy_manager_dumps";
        String GPS_LOGS = "gps_logs";
        String JOURNAL = "journal";
        String REPORTS = "reports";
        String WIFI_SCAN = "wifi_scan";

    }

}
