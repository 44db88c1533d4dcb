/*
 * Creates, versions and upgrades the SQLite schema behind the activity tracking provider, and
 * hands out one shared helper per process. A fresh install runs onCreate, which builds every
 * table, sets up sync bookkeeping through SyncSchema and seeds the activity types plus report 1.
 * An existing file at a lower version runs onUpgrade, which either rebuilds everything or applies
 * one step per older version in ascending order. onOpen enables foreign keys on each connection.
 * getActivityByTime is a static lookup-or-insert helper that works on a database handle the caller
 * already holds.
 */
package me.dorrorix.tracking.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import me.dorrorix.tracking.provider.sync.SyncSchema;

/**
 * Callers reach it through getInstance; the constructor is private, so the static field below
 * holds the only helper made through this class.
 */
public class ActivityDatabase extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper, which creates or opens this file under the app's
     * database directory.
     */
    public static final String DATABASE_NAME = "activity.db";

    /**
     * Compared with the stored version on open: lower runs onUpgrade, equal runs neither. Each
     * schema change needs this raised and a matching `oldVersion < N` step added after the last
     * one, e.g. a 53 here needs an `oldVersion < 53` block.
     */
    private static final int DATABASE_VERSION = 52;

    /**
     * Passed to SyncSchema.createUpdateTriggers from onCreate and from the end of the incremental
     * upgrade path; every table named here is created by onCreate with sync_state and sync_id
     * columns, so any table added to this list must exist before those calls.
     */
    public static String[] SYNCED_TABLES = {
            "reports",
            "activity_types",
            "gps_logs",
            "battery_dumps"
    };

    /**
     * SQL fragments appended after a FOREIGN KEY(...) clause in onCreate; they take effect only
     * while foreign keys are on, see onOpen.
     */
    private interface References {
        String REPORT_ID = "REFERENCES reports(_id)";
        String ACTIVITY_TYPE_ID = "REFERENCES activity_types(_id)";
    }

    private static final String TAG = "ActivityDatabase";

    /**
     * Adds join expressions and further table names to the contract's names; the join strings can
     * be used as a query's table argument, so they end up in the FROM clause.
     */
    public interface Tables extends ActivityContract.Tables {
        String GSM_CELLS_JOIN_REPORTS = "gsm_cells LEFT OUTER JOIN reports ON gsm_cells.report_id=reports._id";

        /**
         * INNER JOIN: a scan action with no wifi_scan rows does not appear, and an action with
         * three scans yields three rows.
         */
        String WIFI_SCAN_ACTION_SCANS = "wifi_scan_action INNER JOIN wifi_scan ON wifi_scan_action._id = wifi_scan.scan_action_id";

        /**
         * INNER JOIN on time_cell.time_id: only activity_by_time rows that have at least one
         * time_cell row are returned, one output row per cell.
         */
        String ACTIVITY_BY_TIME_JOIN_CELL = "activity_by_time INNER JOIN time_cell ON activity_by_time._id = time_cell.time_id";

        String GSM_CELLS = "gsm_cells";
        String WIFI_WATCHERS_DUMP = "wifi_watchers_dump";
        String GPS_TRACKER_STATE_DUMP = "gps_tracker_state_dump";
        String GSM_WATCHERS_DUMP = "gsm_watchers_dump";
        String TIMECELL = "time_cell";
        String ACTIVITY_BY_TIME = "activity_by_time";
        String PLACES = "places";
        String CELL = "cell";
        String RESTRICTED_AREAS = "restricted_areas";
        String WIFI_SCAN_ACTION = "wifi_scan_action";
        String DUMP_SYNC = "dump_sync";
        String BEARINGS = "bearings";
        String TRACKING_MANAGER_STATE_DUMP = "tracking_manager_state_dump";
    }

    /**
     * Shared by every getInstance caller until close() clears it; reads and writes go through
     * synchronized getInstance except the reset in close().
     */
    private static ActivityDatabase _instance;

    /**
     * Lazily builds the helper on first call; synchronized so two threads making the first call at
     * once get the same object. The context from that first call is the one kept until close().
     */
    public static synchronized ActivityDatabase getInstance(Context context) {
        if(_instance == null) {
            _instance = new ActivityDatabase(context);
        }
        return _instance;
    }

    /**
     * Null factory means default cursors; SQLiteOpenHelper only opens the file, and runs onCreate
     * or onUpgrade, on the first getReadableDatabase or getWritableDatabase call.
     */
    private ActivityDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void close() {
        // Closes any database this helper has open before the static reference is dropped.
        super.close();
        _instance = null;    // next getInstance() call opens a new helper
    }

    /**
     * SQLite keeps foreign keys off per connection unless told otherwise, so this runs on every
     * open. Without it the cascades on gps_logs and the checks on reports.activity_type_id and
     * wifi_scan.scan_action_id are ignored. SQLiteOpenHelper calls onOpen after onCreate or
     * onUpgrade, so those run without enforcement.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys = ON");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the version-52 layout directly, so a fresh install never passes through
        // onUpgrade; a table change needs both an edit to these statements and a new upgrade step.
        final String ACTIVITY_TYPES_CREATE = "CREATE TABLE activity_types ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT NOT NULL,"
                + "description TEXT,"
                + "sync_state INTEGER NOT NULL DEFAULT 0,"
                + "sync_id INTEGER NOT NULL DEFAULT 0"
                + ")";

        // activity_type_id must name an existing activity_types row while foreign keys are on; no
        // ON DELETE clause, so deleting a type still used by a report fails.
        final String REPORTS_CREATE = "CREATE TABLE reports ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "activity_type_id INTEGER NOT NULL,"
                + "device_id INTEGER NOT NULL,"
                + "date_start BIGINT,"
                + "date_start_correction BIGINT,"
                + "date_end BIGINT,"
                + "score INTEGER,"
                + "distance FLOAT,"
                + "avg_speed FLOAT,"
                + "duration INTEGER,"
                + "energy FLOAT,"

                + "max_speed FLOAT,"
                + "distance_unfiltered FLOAT,"

                + "added_manually BOOLEAN,"
                + "tracked_manually BOOLEAN,"

                + "sync_state INTEGER NOT NULL DEFAULT 0,"
                + "sync_id INTEGER NOT NULL DEFAULT 0,"

                + " FOREIGN KEY(activity_type_id) "
                + References.ACTIVITY_TYPE_ID + " )";

        final String GSM_CELLS_CREATE = "CREATE TABLE gsm_cells ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "rssi INTEGER,"
                + "cid INTEGER,"
                + "lac INTEGER,"
                + "psc INTEGER,"
                + "active INTEGER DEFAULT 0,"
                + "timestamp INTEGER NOT NULL,"
                + "time varchar(63) "
                + ")";

        // ON DELETE CASCADE removes a report's GPS points with the report, and ON UPDATE CASCADE
        // follows a changed report _id, both only while foreign keys are on.
        final String GPS_LOG_CREATE = "CREATE TABLE gps_logs ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "report_id INTEGER NOT NULL,"
                + "longitude DOUBLE,"
                + "latitude DOUBLE,"
                + "altitude DOUBLE,"
                + "accuracy DOUBLE,"
                + "speed DOUBLE,"
                + "bearing DOUBLE,"
                + "distance DOUBLE,"
                + "satellites_num INTEGER,"
                + "time BIGINT NOT NULL,"
                + "api TEXT,"

                + "sync_state INTEGER NOT NULL DEFAULT 0,"
                + "sync_id INTEGER NOT NULL DEFAULT 0,"

                + " FOREIGN KEY (report_id) "
                + References.REPORT_ID + " ON UPDATE CASCADE ON DELETE CASCADE"
                + ")";

        final String ACTIVITY_BY_TIME_CREATE = "CREATE TABLE activity_by_time ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "timestamp INTEGER NOT NULL,"
                + "time varchar(63),"
                + "activity INTEGER NOT NULL"
                + ")";

        // ON CONFLICT REPLACE: inserting a bssid that already exists deletes the old row and
        // inserts a new one, so the _id changes and count falls back to the supplied value or 0.
        // Several rows with a NULL bssid can coexist because SQLite treats NULLs as distinct.
        final String PLACE_CREATE = "CREATE TABLE places ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "count INTEGER DEFAULT 0,"
                + "bssid INTEGER,"
                + "score INTEGER NOT NULL,"
                + "UNIQUE(bssid) ON CONFLICT REPLACE"
                + ")";

        final String GSM_WATCHERS_DUMP_CREATE = "CREATE TABLE gsm_watchers_dump ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "timestamp INTEGER NOT NULL,"
                + "time varchar(63),"
                + "change INTEGER,"
                + "type INTEGER,"
                + "fluct INTEGER"
                + ")";

        // device_state defaults to -1 and user_state to 0 when an insert leaves them out.
        final String WIFI_SCAN_ACTION_CREATE = "CREATE TABLE wifi_scan_action ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "timestamp INTEGER NOT NULL,"
                + "time varchar(63),"
                + "user_state INTEGER DEFAULT 0,"
                + "screen BOOLEAN,"
                + "device_state INTEGER DEFAULT -1 "
                + ")";

        // The reference to wifi_scan_action has no ON DELETE action, so with foreign keys on,
        // deleting an action that still has scans fails until its scans are deleted.
        final String WIFI_SCAN_CREATE = "CREATE TABLE wifi_scan ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "scan_action_id INTEGER NOT NULL,"
                + "bssid varchar(31) NOT NULL,"
                + "ssid varchar(63),"
                + "frequency INTEGER,"
                + "active INTEGER DEFAULT 0,"
                + "sync_state INTEGER NOT NULL DEFAULT 0,"
                + "sync_id INTEGER NOT NULL DEFAULT 0,"
                + " level INTEGER,"

                + "FOREIGN KEY(scan_action_id) "
                + "REFERENCES wifi_scan_action(_id) "
                + ")";

        final String WIFI_WATCHERS_DUMP = "CREATE TABLE wifi_watchers_dump ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "timestamp INTEGER NOT NULL,"
                + "time varchar(63),"
                + "place INTEGER,"
                + "context INTEGER,"
                + "change INTEGER,"
                + "fluct INTEGER"
                + ")";

        final String ENERGY_MANAGER_STATES = "CREATE TABLE energy_manager_dumps ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "timestamp INTEGER NOT NULL,"
                + "time varchar(63),"
                + "state_id INTEGER,"
                + "battery_level INTEGER,"
                + "state varchar(256),"
                + "description varchar(512),"

                + "sync_state INTEGER NOT NULL DEFAULT 0,"
                + "sync_id INTEGER NOT NULL DEFAULT 0"
                + ")";

        // cell.time_cell_id and time_cell.time_id below carry no FOREIGN KEY clause, so only the
        // code that writes them keeps them pointing at existing rows.
        final String CELL_CREATE = "CREATE TABLE cell ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "key varchar(31) NOT NULL,"
                + "time_cell_id INTEGER NOT NULL,"
                + "level INTEGER"
                + ")";

        final String TIMECELL_CREATE = "CREATE TABLE time_cell ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "time_id INTEGER NOT NULL,"
                + "value INTEGER DEFAULT 0,"
                + "count INTEGER DEFAULT 0"
                + ")";

        final String GPS_TRACKER_STATE_DUMPS_CREATE = "CREATE TABLE gps_tracker_state_dump ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "timestamp INTEGER NOT NULL,"
                + "time varchar(63),"
                + "state varchar(256),"
                + "description varchar(512)"
                + ")";

        final String TRACKING_MANAGER_STATE_DUMPS_CREATE = "CREATE TABLE tracking_manager_state_dump ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "timestamp INTEGER NOT NULL,"
                + "time varchar(63),"
                + "state varchar(256),"
                + "description varchar(512)"
                + ")";

        final String RESTRICTED_AREAS_CREATE = "CREATE TABLE restricted_areas ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "longitude DOUBLE,"
                + "latitude DOUBLE,"
                + "radius INTEGER,"
                + "wifi_mac varchar(31),"
                + "description varchar(128)"
                + ")";

        // sent defaults to 0 when an insert leaves it out.
        final String DUMP_SYNC_CREATE = "CREATE TABLE dump_sync ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "date_start INTEGER NOT NULL,"
                + "date_end INTEGER NOT NULL,"
                + "sent INTEGER DEFAULT 0,"
                + "description varchar(128) "

                + ")";

        final String BEARINGS_CREATE = "CREATE TABLE bearings ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "timestamp INTEGER,"
                + "time varchar(63),"
                + "bearing_gps DOUBLE,"
                + "bearing_accel DOUBLE,"
                + "bearing_calc DOUBLE"
                + ")";

        final String BATTERY_DUMPS_CREATE = "CREATE TABLE battery_dumps ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "timestamp INTEGER NOT NULL,"
                + "time varchar(63),"

                + "level INTEGER,"

                + "sync_state INTEGER NOT NULL DEFAULT 0,"
                + "sync_id INTEGER NOT NULL DEFAULT 0"
                + ")";

        // Parents are created before the tables that reference them: activity_types before
        // reports, and wifi_scan_action before wifi_scan.
        db.execSQL(ACTIVITY_TYPES_CREATE);
        db.execSQL(REPORTS_CREATE);
        db.execSQL(GSM_CELLS_CREATE);
        db.execSQL(GPS_LOG_CREATE);
        db.execSQL(ACTIVITY_BY_TIME_CREATE);
        db.execSQL(PLACE_CREATE);
        db.execSQL(GSM_WATCHERS_DUMP_CREATE);
        db.execSQL(WIFI_SCAN_ACTION_CREATE);
        db.execSQL(WIFI_SCAN_CREATE);
        db.execSQL(WIFI_WATCHERS_DUMP);
        db.execSQL(ENERGY_MANAGER_STATES);
        db.execSQL(CELL_CREATE);
        db.execSQL(TIMECELL_CREATE);
        db.execSQL(GPS_TRACKER_STATE_DUMPS_CREATE);
        db.execSQL(TRACKING_MANAGER_STATE_DUMPS_CREATE);

        db.execSQL(RESTRICTED_AREAS_CREATE);
        db.execSQL(DUMP_SYNC_CREATE);
        db.execSQL(BEARINGS_CREATE);

        db.execSQL(BATTERY_DUMPS_CREATE);

        // Runs after every table exists; the triggers call gets SYNCED_TABLES, so all four of
        // those tables must already be created.
        SyncSchema.createJournal(db);

        SyncSchema.createUpdateTriggers(db, SYNCED_TABLES);

        // Default activity types.
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Walking')");
        // A new AUTOINCREMENT table starts at 1, so on a fresh install Walking is _id 1, Running
        // 2, and so on to Martial arts at 23; the default report inserted below points at type 1.
        // Upgraded databases add later types at the next free ids instead.
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Running')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Swimming')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Football')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Skating')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Basketball')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Cycling')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Hockey')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Tennis')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Volleyball')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Squash')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Weight training')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Badminton')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Beach volleyball')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Boxing')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Mountain biking')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Gymnastics')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Hanball')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Horse riding')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Rowing')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Table tennis')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Water polo')");
        db.execSQL("INSERT INTO activity_types (name) VALUES ('Martial arts')");

        // default report with id 1
        db.execSQL("INSERT INTO reports (_id,activity_type_id,device_id) VALUES (1,1,2)");
    }

    /**
     * Databases below 19 are wiped and rebuilt. Otherwise every block whose threshold is above
     * oldVersion runs, in file order: from 47, the blocks for 48, 49, 50, 51 and 52 run, then the
     * triggers are rebuilt. newVersion is only logged. SQLiteOpenHelper runs this inside a
     * transaction, so an exception leaves the stored version unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade() from "+oldVersion+" to "+newVersion);
        // Rows in the dropped tables are lost; onCreate then builds the current schema and seeds
        // it, so none of the incremental blocks below run for these databases.
        if (oldVersion < 19) {
            Log.w(TAG, "Destroying old data during upgrade");
            db.execSQL("DROP TABLE IF EXISTS reports");
            db.execSQL("DROP TABLE IF EXISTS activity_types");
            db.execSQL("DROP TABLE IF EXISTS " + Tables.GSM_CELLS);
            db.execSQL("DROP TABLE IF EXISTS gps_logs");
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ACTIVITY_BY_TIME);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PLACES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.GSM_WATCHERS_DUMP);
            db.execSQL("DROP TABLE IF EXISTS wifi_scan");
            db.execSQL("DROP TABLE IF EXISTS " + Tables.WIFI_WATCHERS_DUMP);
            db.execSQL("DROP TABLE IF EXISTS energy_manager_dumps");
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CELL);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TIMECELL);
            onCreate(db);
        } else {
            if (oldVersion < 21) {
                final String RESTRICTED_AREAS_CREATE = "CREATE TABLE restricted_areas ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                        + "longitude DOUBLE,"
                        + "latitude DOUBLE,"
                        + "radius INTEGER,"
                        + "wifi_mac varchar(31),"
                        + "description varchar(128)"
                        + ")";

                db.execSQL(RESTRICTED_AREAS_CREATE);
            }
            if (oldVersion < 22) {
                db.execSQL("ALTER TABLE " + Tables.WIFI_WATCHERS_DUMP + " ADD context INTEGER");
            }
            if (oldVersion < 23) {
                db.execSQL("ALTER TABLE reports ADD sync_state INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE reports ADD sync_id INTEGER NOT NULL DEFAULT 0");
            }
            if (oldVersion < 25) {
                db.execSQL("ALTER TABLE wifi_scan ADD sync_state INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE wifi_scan ADD sync_id INTEGER NOT NULL DEFAULT 0");
            }
            // wifi_scan is dropped and recreated rather than altered, so scan rows from before
            // version 26 are discarded; the new table references the wifi_scan_action table
            // created just above.
            if (oldVersion < 26) {
                // create wifi_scan_action
                {
                    final String WIFI_SCAN_ACTION_CREATE = "CREATE TABLE wifi_scan_action ("
                            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                            + "timestamp INTEGER NOT NULL,"
                            + "time varchar(63),"
                            + "type INTEGER DEFAULT 0,"
                            + "state INTEGER DEFAULT -1 "
                            + ")";
                    db.execSQL(WIFI_SCAN_ACTION_CREATE);
                }

                db.execSQL("DROP TABLE IF EXISTS wifi_scan");

                {
                    final String WIFI_SCAN_CREATE = "CREATE TABLE wifi_scan ("
                            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                            + "scan_action_id INTEGER NOT NULL,"
                            + "bssid varchar(31) NOT NULL,"
                            + "ssid varchar(63),"
                            + "frequency INTEGER,"
                            + "active INTEGER DEFAULT 0,"
                            + "sync_state INTEGER NOT NULL DEFAULT 0,"
                            + "sync_id INTEGER NOT NULL DEFAULT 0,"
                            + " level INTEGER,"

                            + "FOREIGN KEY(scan_action_id) "
                            + "REFERENCES wifi_scan_action(_id) "
                            + ")";

                    db.execSQL(WIFI_SCAN_CREATE);
                }
            }
            if (oldVersion < 27) {
                db.execSQL("ALTER TABLE " + Tables.WIFI_SCAN_ACTION + " ADD screen BOOLEAN");
            }
            if (oldVersion < 28) {
                final String DUMP_SYNC_CREATE = "CREATE TABLE dump_sync ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "date_start INTEGER NOT NULL,"
                        + "date_end INTEGER NOT NULL "
                        + ")";
                db.execSQL(DUMP_SYNC_CREATE);
            }
            if (oldVersion < 29) {
                db.execSQL("ALTER TABLE activity_types ADD sync_state INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE activity_types ADD sync_id INTEGER NOT NULL DEFAULT 0");

                db.execSQL("ALTER TABLE gps_logs ADD sync_state INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE gps_logs ADD sync_id INTEGER NOT NULL DEFAULT 0");
            }
            if (oldVersion < 30) {
                db.execSQL("ALTER TABLE " + Tables.DUMP_SYNC + " ADD description varchar(128) ");
            }
            // Renames columns by rebuilding: rename, create the new layout, copy, drop the old
            // table. The inner transaction keeps the four statements together, and _id is copied
            // as is, so wifi_scan.scan_action_id values still match their actions.
            if(oldVersion < 31) {
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE " + Tables.WIFI_SCAN_ACTION + " RENAME TO tmp_" + Tables.WIFI_SCAN_ACTION);

                    // create table with new schema
                    {
                        final String WIFI_SCAN_ACTION_CREATE = "CREATE TABLE wifi_scan_action ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                                + "timestamp INTEGER NOT NULL,"
                                + "time varchar(63),"
                                + "user_state INTEGER DEFAULT 0,"
                                + "screen BOOLEAN,"
                                + "device_state INTEGER DEFAULT -1 "
                                + ")";
                        db.execSQL(WIFI_SCAN_ACTION_CREATE);
                    }

                    // copy data to new table with type -> user_state, state -> device_state
                    final String copySQL = "INSERT INTO wifi_scan_action(" +
                            "_id, timestamp, time, " +
                            "screen, " +
                            "user_state, device_state)  SELECT " +
                            "_id, timestamp, time, " +
                            "screen, " +
                            "type , state  FROM " +
                            "tmp_wifi_scan_action";

                    db.execSQL(copySQL);

                    db.execSQL("DROP TABLE tmp_" + Tables.WIFI_SCAN_ACTION);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            if(oldVersion < 32) {
                db.execSQL("ALTER TABLE " + Tables.DUMP_SYNC + " ADD sent INTEGER DEFAULT 0 ");
            }
            // Only the journal is created here; triggers for SYNCED_TABLES are built once at the
            // end of the upgrade.
            if(oldVersion < 33) {
                SyncSchema.createJournal(db);
            }
            // The table and its single default row (_id 1) are dropped again by the block for 42,
            // so an upgrade from 30 creates and then removes it in the same pass.
            if(oldVersion < 34) {
                final String TRACKING_STATUS_CREATE = "CREATE TABLE tracking_status ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                        + "timestamp INTEGER,"
                        + "time varchar(63),"
                        + "state INTEGER NOT NULL,"
                        + "force_on INTEGER DEFAULT 0"
                        + ")";
                db.execSQL(TRACKING_STATUS_CREATE);

                // default value
                db.execSQL("INSERT INTO tracking_status (_id,state,timestamp) VALUES (1, 0, 0)");
            }
            if(oldVersion < 35) {
                final String BEARINGS = "CREATE TABLE bearings ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                        + "timestamp INTEGER,"
                        + "time varchar(63),"
                        + "bearing_gps DOUBLE,"
                        + "bearing_accel DOUBLE,"
                        + "bearing_calc DOUBLE"

                        + ")";
                db.execSQL(BEARINGS);
            }
            // Rebuilds gps_logs to add the cascading foreign key to reports, copying every row
            // with its _id.
            if (oldVersion < 36) {
                db.execSQL("ALTER TABLE gps_logs RENAME TO gps_logs_old");
                final String GPS_LOG_CREATE = "CREATE TABLE gps_logs ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                        + "report_id INTEGER NOT NULL,"
                        + "longitude DOUBLE,"
                        + "latitude DOUBLE,"
                        + "altitude DOUBLE,"
                        + "accuracy DOUBLE,"
                        + "speed DOUBLE,"
                        + "bearing DOUBLE,"
                        + "distance DOUBLE,"
                        + "satellites_num INTEGER,"
                        + "time BIGINT NOT NULL,"
                        + "api TEXT,"

                        + "sync_state INTEGER NOT NULL DEFAULT 0,"
                        + "sync_id INTEGER NOT NULL DEFAULT 0,"

                        + " FOREIGN KEY (report_id) "
                        + "REFERENCES reports(_id) ON UPDATE CASCADE ON DELETE CASCADE"
                        + ")";
                db.execSQL(GPS_LOG_CREATE);

                // No column list on the insert, so the select list must stay in the same order as
                // the CREATE statement above: _id, report_id, then through to sync_state and
                // sync_id.
                db.execSQL("INSERT INTO gps_logs SELECT _id, "
                        + "report_id, longitude, latitude, altitude, accuracy, speed, bearing, distance, satellites_num, time, api, sync_state, sync_id "
                        + "FROM gps_logs_old");

                db.execSQL("DROP TABLE gps_logs_old");
            }
            if(oldVersion < 37) {
                final String BATTERY_DUMPS_CREATE = "CREATE TABLE battery_dumps ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                        + "timestamp INTEGER NOT NULL,"
                        + "time varchar(63),"
                        + "level INTEGER,"

                        + "sync_state INTEGER NOT NULL DEFAULT 0,"
                        + "sync_id INTEGER NOT NULL DEFAULT 0"
                        + ")";
                db.execSQL(BATTERY_DUMPS_CREATE);
            }
            // Exact match rather than `<`: only a database stored at version 37 renames
            // battery_dump; others reach battery_dumps through the block for 37 or from onCreate.
            if(oldVersion == 37) {
                db.execSQL("ALTER TABLE battery_dump RENAME TO battery_dumps");
            }
            // Two renames in a row: from 38 the table becomes energy_manager_state_dumps here and
            // energy_manager_dumps in the block for 40, which is the name onCreate uses.
            if(oldVersion < 39) {
                db.execSQL("ALTER TABLE energy_manager_state_dump"
                    + " RENAME TO energy_manager_state_dumps");

                db.execSQL("ALTER TABLE energy_manager_state_dumps"
                    + " ADD sync_state INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE energy_manager_state_dumps"
                    + " ADD sync_id INTEGER NOT NULL DEFAULT 0");
            }
            if(oldVersion < 40) {
                db.execSQL("ALTER TABLE energy_manager_state_dumps"
                        + " RENAME TO energy_manager_dumps");
            }
            if(oldVersion < 41) {
                db.execSQL("ALTER TABLE reports"
                        + " ADD duration INTEGER");
                db.execSQL("ALTER TABLE reports"
                        + " ADD energy FLOAT");
            }
            if(oldVersion < 42) {
                db.execSQL("DROP TABLE IF EXISTS tracking_status");
            }
            // Sets bit 1 on rows already marked with any sync state and leaves 0 rows alone, e.g.
            // 2 becomes 3, 1 stays 1, 0 stays 0.
            if(oldVersion < 43) {
                db.execSQL("UPDATE reports SET sync_state = sync_state | 1 WHERE sync_state <> 0");
            }
            if(oldVersion < 44) {
                db.execSQL("ALTER TABLE energy_manager_dumps ADD state_id INTEGER");
                db.execSQL("ALTER TABLE energy_manager_dumps ADD battery_level INTEGER");
            }
            // New types get the next AUTOINCREMENT ids after whatever rows already exist, in the
            // order listed.
            if (oldVersion < 45) {
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Basketball')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Cycling')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Hockey')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Tennis')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Volleyball')");
            }
            if(oldVersion < 46) {
                db.execSQL("ALTER TABLE reports ADD max_speed FLOAT");
                db.execSQL("ALTER TABLE reports ADD distance_unfiltered FLOAT");
                db.execSQL("ALTER TABLE reports ADD added_manually BOOLEAN");
            }
            if (oldVersion < 47) {
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Squash')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Weight training')");
            }
            if (oldVersion < 48) {
                db.execSQL("ALTER TABLE reports ADD tracked_manually BOOLEAN");
            }
            // IF NOT EXISTS lets this block run on a database that already has the table without
            // failing.
            if (oldVersion < 49) {
                final String activityDBStates =
                        "CREATE TABLE IF NOT EXISTS tracking_manager_state_dump ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "timestamp INTEGER NOT NULL,"
                                + "time varchar(63),"
                                + "state varchar(256),"
                                + "description varchar(512)"
                                + ")";

                db.execSQL(activityDBStates);
            }
            if(oldVersion < 50) {
                db.execSQL("ALTER TABLE reports"
                        + " ADD date_start_correction BIGINT");
            }
            if (oldVersion < 51) {
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Badminton')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Beach volleyball')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Boxing')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Mountain biking')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Gymnastics')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Hanball')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Horse riding')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Rowing')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Table tennis')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Water polo')");
                db.execSQL("INSERT INTO activity_types (name) VALUES ('Martial arts')");
            }
            // An index on report_id speeds up queries filtering GPS points by report and the
            // lookups made by the cascading delete from reports.
            if(oldVersion < 52) {
                db.execSQL("CREATE INDEX mytest_id_idx ON gps_logs(report_id)");
            }

            // Run after every incremental upgrade: rebuilding a table, as the block for 36 does
            // with gps_logs, drops that table's triggers with it. The wipe branch skips this
            // because onCreate already made them.
            SyncSchema.createUpdateTriggers(db, SYNCED_TABLES);
        }
    }

    /**
     * Finds activity by time, if not found, creates new record for given time
     * and returns its id
     */
    public static long getActivityByTime(SQLiteDatabase db, long time) {
        // Holds either the id of the existing row or the value returned by insert.
        long ret;

        // time is a long, so the concatenated selection is a plain integer literal; a null
        // projection returns every column.
        Cursor c = db.query(Tables.ACTIVITY_BY_TIME, null, "timestamp = " + time, null, null, null, null);
        // An empty cursor means no row has this exact timestamp, so a new row is inserted with 0
        // as the second buildValues argument; Android's insert returns the new row id, or -1 if
        // the insert fails.
        if (!c.moveToFirst()) {
            c.close();

            ret = db.insert(Tables.ACTIVITY_BY_TIME, null, ActivityContract.ActivityByTime.buildValues(time, 0));

            if (ret == -1) {
                ret = -1;
            }
        } else {
            // timestamp has no UNIQUE constraint and the query has no ORDER BY, so if several rows
            // share a timestamp, this takes whichever one SQLite returns first.
            ret = c.getInt(c.getColumnIndex("_id"));
            c.close();
        }
        return ret;
    }
}
